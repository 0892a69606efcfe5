package com.dordetro.sdk;

import android.content.Context;

/**
 * A rewarded interstitial: the reward listener hears of the reward when the video's conversion
 * is sent, and of every failure.
 */
public final class MagnetRewardAd extends StandardAdView {

    public MagnetRewardAd(Context context) {
        super(context, MagnetStepType.Interstitial, true);
    }

    public void load(String placement) {
        super.load(placement, null);
    }

    @Override
    void handleError(MagnetErrors errors) {
        super.handleError(errors);
        postError(errors);
    }
}
