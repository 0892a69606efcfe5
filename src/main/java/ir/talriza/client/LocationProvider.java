/*
 * Supplies a location string, preferring the first column of a content provider row and falling
 * back to the last fix from a one-shot network-provider request. The lazily created singleton
 * takes its context from AdadClient, so that client must already hold one, and it issues the first
 * update request as soon as it is constructed. lastLocation is static and package-visible;
 * formatLocation reads it, and it stays null until something assigns it.
 */
package ir.talriza.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import java.util.Locale;

/*
 * A source to obtain Location information from providers
 * 1. a content provider
 * 2. internal requests
 */

class LocationProvider {
    // MARK -- fields

    private Context context;
    /**
     * Keeps the provider failure message to one log line per instance.
     */
    private boolean locationFailureLogged = false;
    static Location lastLocation;
    private static LocationProvider instance = null;

    // MARK -- methods
    static LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    private LocationProvider() {
        this.context = AdadClient.getInstance().getContext();
        requestLocationUpdate();
    }

    private String queryFirstColumn(String adInfoProviderAddress) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.parse(adInfoProviderAddress);
        try {
            final Cursor cursor = resolver.query(uri, null, null, null, null);
            try {
                // Only the first row's first column is read; the finally still closes the cursor
                // after that return.
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(0);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {}

        // Every failure, whether a thrown exception, a null cursor or an empty result, falls
        // through to here and yields null.
        if (!locationFailureLogged) {
            AdadLog.error("Location method 1 failed");
            locationFailureLogged = true;
        }
        return null;
    }

    private void requestLocationUpdate() {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        LocationUpdateListener listener = new LocationUpdateListener(this);
        try {
            // Only a single update is requested, delivered on the main looper; refresh must be
            // called to ask again.
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            AdadLog.logWithLevel(LogLevel.Warn,"Adad can not provide better ads using location since this permission is not present in application manifest: android.permission.ACCESS_COARSE_LOCATION");
        }
    }

    private String formatLocation() {
        String result = null;
        if (lastLocation != null) {
            // Longitude comes first, each with six decimals: longitude 12.5 and latitude -3.25
            // give "12.500000_-3.250000".
            result = String.format(Locale.ENGLISH, "%f_%f",
                    lastLocation.getLongitude(), lastLocation.getLatitude());
        }
        return result;
    }
    /* Friendly methods */
    String getProviderValue(String adInfoProviderAddress) {
        return queryFirstColumn(adInfoProviderAddress);
    }

    String getLocationOrDefault(String adInfoProviderAddress) {
        String result = getProviderValue(adInfoProviderAddress);
        if (result == null) {
            result = formatLocation();
            if (result == null)
                result = "";
        }
        return result;
    }

    void refresh() {
        LocationProvider.getInstance().requestLocationUpdate();
    }

    String getLocationString() {
        return formatLocation();
    }
}
