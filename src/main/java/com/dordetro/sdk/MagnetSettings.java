package com.dordetro.sdk;

/**
 * Settings of the SDK, mostly set from the server's configuration.
 */
public enum MagnetSettings {
    INSTANCE;

    public String serverUrl = "https://srv.adservices.example/api/v2/android/";
    boolean loggingEnabled;
    boolean fileLogging = true;
    boolean bannerClickConfirmation;
    boolean location;
    boolean syncApps;
    String syncAppsUrl;
    public boolean soundEnabled = true;
}
