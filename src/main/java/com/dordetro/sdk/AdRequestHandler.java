package com.dordetro.sdk;

import android.content.Context;

interface AdRequestHandler {
    /**
     * Width and height are passed through as given.
     */
    void requestAd(MagnetStepType stepType, String placement,
                   Context context, AdResultListener resultListener,
                   int attempts, int width, int height, boolean rewarded);
}
