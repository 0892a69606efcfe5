/*
 * Stores the NativeAdView given to load before starting the base load and returns it from the
 * overridden nativeAdView; it stays null until load is called.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A native ad, filled into the app's NativeAdView inside its container.
 */
public final class MagnetNativeAd extends StandardAdView {

    private NativeAdView nativeAdView;

    public MagnetNativeAd(Context context) {
        super(context, MagnetStepType.Native, false);
    }

    public void load(String placement, FrameLayout container, NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
        super.load(placement, container);
    }

    @Override
    NativeAdView nativeAdView() {
        return nativeAdView;
    }
}
