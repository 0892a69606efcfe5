/*
 * Gets one network-provider location fix for a caller. requestLocation subscribes to updates and
 * arms a timeout. onLocationChanged keeps the better of the first two fixes in lastLocation and
 * hands the third fix straight to the callback. If that third fix does not arrive within
 * timeoutMillis, LocationTimeoutTask stops updates and reports the better of the last known
 * network fix and lastLocation. isBetterLocation is the comparison both paths share.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;

final class LocationFinder implements LocationListener {



	boolean networkEnabled = false;
	LocationCallback callback;

	Timer timer;
	LocationManager locationManager;
	Location lastLocation;

	int updatesRemaining = 2;
	int timeoutMillis = 15000;







	/**
	 * A fix more than 60 s newer wins and one more than 60 s older loses; otherwise a more
	 * accurate fix wins. A newer fix that is less accurate wins only if it is at most 200 m worse
	 * and comes from the same provider. Example: 30 s newer with accuracy 50 against 20 gives a
	 * diff of 30, so the result is true for the same provider and false otherwise.
	 */
	static boolean isBetterLocation(Location location, Location myLastLocation) {
		if (myLastLocation == null) {
			return true;
		}
		long timeDiff = location.getTime() - myLastLocation.getTime();
		boolean isSignificantlyNewer = timeDiff > 60000L;
		boolean isSignificantlyOlder = timeDiff < -60000L;
		boolean isNewer = timeDiff > 0L;
		if (isSignificantlyNewer) {
			return true;
		}
		if (isSignificantlyOlder) {
			return false;
		}
		int accuracyDiff = (int) (location.getAccuracy() - myLastLocation.getAccuracy());
		boolean isLessAccurate = accuracyDiff > 0;
		boolean isMoreAccurate = accuracyDiff < 0;
		boolean isSignificantlyLessAccurate = accuracyDiff > 200;
		String provider1 = location.getProvider();
		String provider2 = myLastLocation.getProvider();
		boolean isFromSameProvider;
		if (provider1 == null) {
			isFromSameProvider = provider2 == null;
		} else {
			isFromSameProvider = provider1.equals(provider2);
		}
		if (isMoreAccurate) {
			return true;
		} else {
			return isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
		}
	}

	final boolean requestLocation(Context context, LocationCallback callback) {
		this.callback = callback;
		if (this.locationManager == null) {
			this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		try {
			// If this check throws, networkEnabled keeps its previous value, which is false on the
			// first call.
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// do nothing
		}
		if (networkEnabled) {
			// Updates arrive at most once a second or every 10 m, and are delivered on the main
			// thread.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 10.0F, this, Looper.getMainLooper());
			timer = new Timer();
			timer.schedule(new LocationTimeoutTask(this), timeoutMillis);
			return true;
		}
		return false;
	}

	public final void onLocationChanged(Location location) {
		try {
            if(updatesRemaining == 0) {
                timer.cancel();
                locationManager.removeUpdates(this);
                callback.onLocationFound(location);
            } else {
                if (isBetterLocation(location, lastLocation)) {
                    lastLocation = location;
                }
                updatesRemaining--;
            }
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public final void onProviderDisabled(String provider) {

	}

	public final void onProviderEnabled(String provider) {

	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
