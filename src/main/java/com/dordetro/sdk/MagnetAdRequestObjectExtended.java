/*
 * Flattens an AdRequest, with its device and location info, into named fields and writes them into
 * a JSONObject whose keys match the field names, except stepType, which goes out as AdType.
 * DeviceLogModel and MagnetConversion each build one from an AdRequest to embed the request
 * context in their own payloads.
 */
package com.dordetro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MagnetAdRequestObjectExtended implements Mappable {
    String longitude;
    String latitude;
    String city;
    String province;
    String country;
    String address;
    boolean newLocation;
    long locationTime;
    String AdUnitId;
    float Density;
    float PxWidth;
    float PxHeight;
    String IMEI;
    String DeviceId;
    String DeviceModel;
    int AndroidApiLevel;
    String PackageName;
    String PsuedoId;
    int AppVersion;
    String UUID;
    MagnetStepType stepType;
    int MagnetVersion;
    boolean isRewarded;
    String Auid;
    String AdvertiseId;
    /**
     * The final fields get their only value in the constructor and cannot change afterwards.
     */
    final int NetworkType;
    String NetworkOperator;
    final int AdWidth;
    final int AdHeight;
    final boolean TestMode;

    MagnetAdRequestObjectExtended(AdRequest request) {
        NetworkType = request.networkType;
        AdWidth = request.adWidth;
        AdHeight = request.adHeight;
        stepType = request.adType;
        TestMode = request.testMode;
        AdUnitId = request.adUnitId;
        NetworkOperator = request.networkOperator;
        isRewarded = request.rewarded;
        Auid = request.auid;
        AdvertiseId = request.advertiseId;
        MagnetVersion = request.magnetVersion;
        DeviceInfo info = request.deviceInfo;
        // When deviceInfo is null every device field keeps its default: null strings, 0 for ints
        // and 0f for floats.
        if (info != null) {
            Density = info.density;
            PxWidth = info.pxWidth;
            PxHeight = info.pxHeight;
            IMEI = info.imei;
            DeviceId = info.deviceId;
            DeviceModel = info.deviceModel;
            AndroidApiLevel = info.apiLevel;
            PackageName = info.packageName;
            PsuedoId = info.psuedoId;
            AppVersion = info.appVersion;
            UUID = info.uuid;
        }
        // Requires locationInfo to be non-null. Location is copied only when both coordinates are
        // present; for example a longitude with a null latitude leaves all eight location fields
        // at their defaults, so newLocation stays false and locationTime stays 0.
        if (request.locationInfo.longitude != null && request.locationInfo.latitude != null) {
            longitude = request.locationInfo.longitude;
            latitude = request.locationInfo.latitude;
            city = request.locationInfo.city;
            province = request.locationInfo.province;
            country = request.locationInfo.country;
            address = request.locationInfo.address;
            newLocation = request.locationInfo.newLocation;
            locationTime = request.locationInfo.locationTime;
        }
    }

    /**
     * String fields left null are put with a null value, which in org.json removes the key, so
     * missing location or device values are absent from the output rather than written as null.
     */
    final JSONObject toJson() {
        JSONObject ad = new JSONObject();
        try {
            ad.put("longitude", longitude);
            ad.put("latitude", latitude);
            ad.put("city", city);
            ad.put("province", province);
            ad.put("address", address);
            ad.put("country", country);
            ad.put("newLocation", newLocation);
            ad.put("locationTime", locationTime);
            ad.put("AdUnitId", AdUnitId);
            ad.put("NetworkOperator", NetworkOperator);
            // Float fields go through put(String, double), which rejects NaN and infinite values
            // with a JSONException.
            ad.put("Density", Density);
            ad.put("PxWidth", PxWidth);
            ad.put("PxHeight", PxHeight);
            ad.put("IMEI", IMEI);
            ad.put("DeviceId", DeviceId);
            ad.put("DeviceModel", DeviceModel);
            ad.put("AndroidApiLevel", AndroidApiLevel);
            ad.put("PackageName", PackageName);
            ad.put("PsuedoId", PsuedoId);
            ad.put("MagnetVersion", MagnetVersion);
            ad.put("AppVersion", AppVersion);
            ad.put("UUID", UUID);
            ad.put("AdType", stepType);
            ad.put("isRewarded", isRewarded);
            ad.put("Auid", Auid);
            ad.put("AdvertiseId", AdvertiseId);
            ad.put("NetworkType", NetworkType);
            ad.put("AdWidth", AdWidth);
            ad.put("AdHeight", AdHeight);
            ad.put("TestMode", TestMode);
        } catch (JSONException e) {
            // Any JSONException, such as a NaN Density, discards the whole object and returns
            // null; DeviceLogModel.toJson then puts that null, leaving ImpressionRequest out.
            return null;
        }
        return ad;
    }
}
