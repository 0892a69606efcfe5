package com.dordetro.sdk;

import android.location.Location;

import java.util.TimerTask;

/**
 * Runs on the Timer thread when the wait times out. Stops the timer and updates and reports the
 * better of the last known network fix and lastLocation.
 */
final class LocationTimeoutTask extends TimerTask {

	final LocationFinder outer;

	LocationTimeoutTask(LocationFinder finder) {
		outer = finder;
	}

	public final void run() {
		outer.timer.cancel();
		outer.locationManager.removeUpdates(outer);
		Location location = null;

		if (outer.networkEnabled) {
			location = outer.locationManager.getLastKnownLocation("network");
		}
		if (location != null && LocationFinder.isBetterLocation(location, this.outer.lastLocation)) {
			outer.callback.onLocationFound(location);
		} else {
			outer.callback.onLocationFound(outer.lastLocation);
		}
	}
}
