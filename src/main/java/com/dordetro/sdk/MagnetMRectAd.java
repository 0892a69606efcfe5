package com.dordetro.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An MRect (medium rectangle) ad shown in the app's container.
 */
public final class MagnetMRectAd extends StandardAdView {

    public MagnetMRectAd(Context context) {
        super(context, MagnetStepType.MRect, false);
    }

    public void load(String placement, FrameLayout container) {
        super.load(placement, container);
    }
}
