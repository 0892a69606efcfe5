/*
 * Callbacks for an ad load's receipt, preload, failure and closing.
 */
package com.dordetro.sdk;

public interface MagnetAdLoadListener {
    void onReceive();
    void onPreload(int errorCode, String errorMessage);
    void onFail(int errorCode, String errorMessage);
    void onClose();
}
