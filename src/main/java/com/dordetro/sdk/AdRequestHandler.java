package com.dordetro.sdk;

import android.content.Context;

interface AdRequestHandler {
    /**
     * adView is a placement string, not a view. Width and height are passed through as given.
     */
    void requestAd(MagnetStepType stepType, String adView,
                   Context context, AdResultListener resultListener,
                   int attempts, int width, int height, boolean rewards);
}
