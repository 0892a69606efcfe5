/*
 * Callbacks for a rewarded ad: one for a failure with its error, one for a reward's success.
 */
package com.dordetro.sdk;

public interface MagnetRewardListener {
    void onRewardFail(int errorCode, String errorMessage);
    void onRewardSuccessful(String assetId, String assetSerial);
}
