package com.dordetro.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A mobile banner ad shown in the app's container.
 */
public final class MagnetMobileBannerAd extends StandardAdView {

    public MagnetMobileBannerAd(Context context) {
        super(context, MagnetStepType.MobileBanner, false);
    }

    public void load(String placement, FrameLayout container) {
        super.load(placement, container);
    }
}
