/*
 * Initializes the SDK by fetching the server's configuration and then running its
 * post-configuration steps. initialize wraps the caller's listener in one that first downloads
 * four images into the folder DeviceUtils.getMagnetFolder gives, then starts a location request
 * when the settings' location flag is set. Only after that does it pass success on to the caller.
 * A failed configuration is passed straight through with no caching or location request. download
 * streams one HTTP GET into a file and logs, rather than throws, any failure.
 */
package com.dordetro.sdk;

import android.content.Context;

import com.dordetro.network.JsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's start: loads the server's configuration, then caches the images the ad views read
 * from the Magnet folder and starts the location finder when the configuration asks for it.
 */
public final class MagnetSDK {

    private MagnetSDK() {
    }

    public static MagnetSettings getSettings() {
        return MagnetSettings.INSTANCE;
    }

    public static void initialize(Context context, final InitialConfigListener listener) {
        // Only the application context is captured by the callbacks and the location finder below.
        final Context appContext = context.getApplicationContext();
        LogManager.init(appContext);
        InitialConfigLoader loader = new InitialConfigLoader();
        // The caller's listener may be null; both callbacks check it before forwarding.
        loader.listener = new InitialConfigListener() {
            @Override
            public void initialConfigSuccessful() {
                // The downloads are synchronous, so this returns only after all four have finished
                // or failed, and the location request and the caller's callback come after them.
                cacheResources(appContext);
                if (MagnetSettings.INSTANCE.location) {
                    new LocationFinder().requestLocation(appContext, new DeviceUtils.LocationSaver(appContext));
                }
                if (listener != null) {
                    listener.initialConfigSuccessful();
                }
            }

            @Override
            public void initialConfigFailed() {
                if (listener != null) {
                    listener.initialConfigFailed();
                }
            }
        };
        // The address is serverUrl with "Config" appended directly, so serverUrl must end with a
        // slash, as the default does; the inner handlers are bound to this loader so they reach
        // the listener set above.
        JsonRequest.get(MagnetSettings.INSTANCE.serverUrl + "Config", DeviceConfiguration.class,
                loader.new ResponseHandler(loader), loader.new ErrorHandler(loader));
    }

    /**
     * Stores the configured images under the names the views look them up by.
     */
    static void cacheResources(Context context) {
        File folder = DeviceUtils.getMagnetFolder(context);
        // Runs before the downloads, so any clearing it does cannot remove the files written just
        // below.
        DeviceUtils.clearCacheIfLarge(folder);
        // Each download catches its own exceptions, so one failed image does not stop the rest.
        download(AdResources.soundOnUrl, new File(folder, "sound"));
        download(AdResources.soundMuteUrl, new File(folder, "mute"));
        download(AdResources.portraitConfirmUrl, new File(folder, "bannerConfirmPortrait"));
        download(AdResources.landscapeConfirmUrl, new File(folder, "bannerConfirmLandscape"));
    }

    private static void download(String address, File target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // A non-200 reply returns without touching the target, so an earlier copy of the
                // file stays in place.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; a 10000-byte body read in
                // full buffers is written as 4096, 4096 and 1808 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } finally {
                // In finally, so the connection is also released on the early non-200 return.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, such as a malformed address or an I/O error, is logged and dropped;
            // the caller never learns that a download failed.
            ErrorLogger.logException(e);
        }
    }
}
