/*
 * Shows an interstitial view in its own activity. onCreate looks for a registered
 * InterstitialAdView whose id matches the "adId" extra and finishes at once if none matches. It
 * moves that view into the content, links it to the activity and marks it displayed. onDestroy
 * reports the close and disposes the view.
 */
package ir.talriza.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Hosts an interstitial view, found by the id it was launched with.
 */
public class AdadActivity extends Activity {
    private InterstitialAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getIntent().getLongExtra("adId", -1);
        for (AdView view : AdadClient.getInstance().checkViews()) {
            if (view.getAdViewId() == id && view instanceof InterstitialAdView) {
                adView = (InterstitialAdView) view;
            }
        }
        if (adView == null) {
            finish();
            return;
        }
        // A view may have only one parent, so it is detached before setContentView adds it here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView);
        adView.setActivity(this);
        adView.onDisplayed();
    }

    void continueFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // The field is cleared before the callbacks, so onClosed and dispose act on a view
            // this activity no longer holds.
            InterstitialAdView view = adView;
            adView = null;
            view.onClosed();
            view.dispose();
        }
    }
}
