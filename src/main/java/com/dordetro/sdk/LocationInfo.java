/*
 * Holds one location fix as final values set once by the constructor: coordinates as strings, the
 * place names, whether the fix is new, and its time.
 */
package com.dordetro.sdk;

/**
 * The stored location fix sent with each request.
 */
final class LocationInfo {
    final String latitude;
    final String longitude;
    final String city;
    final String province;
    final String country;
    final String address;
    final boolean newLocation;
    final long locationTime;

    LocationInfo(String latitude, String longitude, String city, String province, String country, String address, boolean newLocation, long locationTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
        this.country = country;
        this.address = address;
        this.newLocation = newLocation;
        this.locationTime = locationTime;
    }
}
