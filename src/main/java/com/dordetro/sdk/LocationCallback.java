/*
 * Receives the single result of a LocationFinder request, which may be null when it times out.
 */
package com.dordetro.sdk;

import android.location.Location;

abstract class LocationCallback {

	abstract void  onLocationFound(Location location);

}
