package com.dordetro.sdk;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * Runs on the Timer thread when the wait times out. Stops the timer and updates and reports the
 * better of the last known network fix and lastLocation.
 */
final class LocationTimeoutTask extends TimerTask {

	final LocationFinder finder;

	LocationTimeoutTask(LocationFinder finder) {
		this.finder = finder;
	}

	public final void run() {
		finder.timer.cancel();
		finder.locationManager.removeUpdates(finder);
		Location location = null;

		if (finder.networkEnabled) {
			location = finder.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null && LocationFinder.isBetterLocation(location, finder.lastLocation)) {
			finder.callback.onLocationFound(location);
		} else {
			finder.callback.onLocationFound(finder.lastLocation);
		}
	}
}
