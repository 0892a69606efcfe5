package ir.talriza.client;

/**
 * Posted by {@link MasterAdView#postInterstitialCreation()}.
 */
final class InterstitialCreator implements Runnable {
    /**
     * Runs on the master's handler. The old view is disposed first; its onDisposed clears
     * MasterAdView.interstitial before the new view is assigned.
     */
    @Override
    public void run() {
        // If an interstitial is already created then clean up it
        if (MasterAdView.interstitial != null)
            MasterAdView.interstitial.dispose();
        // Create a new interstitial adView
        MasterAdView.interstitial = new InterstitialAdView(AdadClient.getInstance().getContext());
        // Assign the listener to the interstitial
        MasterAdView.interstitial.setAdListener(MasterAdView.interstitialListener);
    }
}
