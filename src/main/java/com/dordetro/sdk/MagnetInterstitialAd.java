package com.dordetro.sdk;

import android.content.Context;

/**
 * An interstitial ad, shown on its own screen.
 */
public final class MagnetInterstitialAd extends StandardAdView {

    public MagnetInterstitialAd(Context context) {
        super(context, MagnetStepType.Interstitial, false);
    }

    public void load(String placement) {
        super.load(placement, null);
    }
}
