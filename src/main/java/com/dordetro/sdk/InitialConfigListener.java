/*
 * Callback pair reporting whether initial configuration succeeded or failed.
 */
package com.dordetro.sdk;

public interface InitialConfigListener {
    void initialConfigSuccessful();
    void initialConfigFailed();
}
