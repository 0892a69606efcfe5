package ir.talriza.client;

import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the fix it is sent as the provider's last location.
 */
final class LocationUpdateListener implements LocationListener {
    final LocationProvider provider;

    LocationUpdateListener(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationProvider.lastLocation = location;
    }
}
