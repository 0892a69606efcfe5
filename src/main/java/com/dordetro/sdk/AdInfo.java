package com.dordetro.sdk;

/**
 * Hears a video ad's progress inside the interstitial screen.
 */
interface AdInfo {
    void onStarted();
    void onUnlock();
    void onFinished();
}
