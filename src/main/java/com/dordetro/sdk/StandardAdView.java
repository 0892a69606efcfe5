package com.dordetro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the ad formats share: the first step is rendered into the container when the impression
 * arrives, and a banner or MRect with a refresh interval loads again while it is visible.
 */
abstract class StandardAdView extends BaseAdView {

    StandardAdView(Context context, MagnetStepType stepType, boolean rewardable) {
        super(context, stepType, rewardable);
    }

    NativeAdView nativeAdView() {
        return null;
    }

    @Override
    void render() {
        loading = false;
        loadListener.onReceive();
        AdManager.renderContainer(container, nativeAdView(), impression, "1", context);
        long interval = impression.getRefreshInterval();
        if (interval > 0 && (stepType == MagnetStepType.MobileBanner || stepType == MagnetStepType.MRect)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (isVisible()) {
                        attempts++;
                        load(placement, container);
                    }
                }
            }, interval * 1000L);
        }
    }

    @Override
    void handleError(MagnetErrors errors) {
        for (Errors error : errors.getErrors()) {
            loadListener.onFail(error.getCode(), error.getMessage());
        }
    }
}
