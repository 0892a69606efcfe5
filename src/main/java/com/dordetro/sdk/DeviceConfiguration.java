/*
 * App settings as boolean flags and strings, plus a String-to-String map held in FilePaths.
 */
package com.dordetro.sdk;

import java.util.Map;

//Holds settings for App.
class DeviceConfiguration implements Mappable {
    boolean Logging;
    boolean BannerClickConfirmation;
    String InterstitialBG;
    String InterstitialFSBG;
    boolean Location;
    boolean SyncApps;
    String SyncAppsUrl;
    Map<String, String> FilePaths;
}
