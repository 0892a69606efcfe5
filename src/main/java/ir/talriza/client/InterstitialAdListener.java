/*
 * Listener with one callback for an interstitial's display and one for its close.
 */
package ir.talriza.client;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialAdDisplayed();
    void onInterstitialClosed();
}
