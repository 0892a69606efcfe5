/*
 * Holds the values an AdRequestBuilder gathered and turns them into the query string sent to the
 * ad servers. The constructor copies each builder field once into a final field. buildQuery then
 * puts the request, location and device values into one map, and encodeParams joins that map into
 * "&"-separated key=value pairs.
 */
package com.dordetro.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request to be sent to the ad servers
 */
final class AdRequest {
	final String adUnitId;
	final DeviceInfo deviceInfo;
	final int networkType;
	final int connectionType;
	final String networkOperator;
	final LocationInfo locationInfo;
	final boolean testMode;
	final MagnetStepType adType;
	final boolean rewarded;
	final String auid;
	final String advertiseId;
	@SuppressWarnings("FieldCanBeLocal")
	final String cookie;
	final int adWidth;
	final int adHeight;
	final int iteration;
	@SuppressWarnings("FieldCanBeLocal")
	final Map<String, String> targetedApps;
	final int magnetVersion;

	/**
	 * Ad request builder used
	 * @param builder Includes propererties
	 */
	AdRequest(AdRequestBuilder builder) {
		// Each field is assigned straight from the builder, so the targetedApps map is shared by
		// reference, not copied.
		this.adUnitId = builder.adUnitId;
		this.deviceInfo = builder.deviceInfo;
		this.networkType = builder.networkType;
		this.connectionType = builder.connectionType;
		this.networkOperator = builder.networkOperator;
		this.locationInfo = builder.locationInfo;
		this.testMode = builder.testMode;
		this.adType = builder.adType;
		this.rewarded = builder.rewarded;
		this.auid = builder.auid;
		this.advertiseId = builder.advertiseId;
		this.cookie = builder.cookie;
		this.adWidth = builder.adWidth;
		this.adHeight = builder.adHeight;
		this.iteration = builder.iteration;
		this.targetedApps = builder.targetedApps;
		this.magnetVersion = builder.magnetVersion;
	}

	/**
	 * Build a parameter string out of params
	 * @param params Parameters
	 * @return Parameter string
	 * @throws UnsupportedEncodingException
	 */
	private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
		// Entries with a null value are skipped, so their key is left out of the query. Pairs
		// follow HashMap iteration order, so the parameter order is not fixed.
		String query = "";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				// Only values are URL-encoded as UTF-8; keys go in as written. Each pair ends with
				// "&": {AdWidth="320", city="New York"} gives something like
				// "AdWidth=320&city=New+York&".
				String value = URLEncoder.encode(entry.getValue(), "UTF-8");
				query += entry.getKey() + "=" + value + "&";
			}
		}
		return query;
	}

	/**
	 * Build the ad request query
	 * @return Ad request query
	 */
	final String buildQuery() {
		String query = "";
		try {
			//Add the object properties
			Map<String, String> params = new HashMap<String, String>();
			params.put("AdUnitId", this.adUnitId);
			// The "" + form turns a primitive or a null reference into text. A null auid is
			// therefore sent as the string "null", while a null networkOperator, put without it,
			// is dropped by encodeParams.
			params.put("NetworkType", "" + this.networkType);
			params.put("CNT", "" + this.connectionType);
			params.put("TestMode", "" + this.testMode);
			params.put("Auid", "" + this.auid);
			params.put("AdvertiseId", "" + this.advertiseId);
			params.put("NetworkOperator", this.networkOperator);
			params.put("AdType", "" + this.adType);
			params.put("IsRewarded", "" + this.rewarded);
			params.put("AdWidth", "" + this.adWidth);
			params.put("AdHeight", "" + this.adHeight);
			//Add location properties
			params.put("Longitude", "" + this.locationInfo.longitude);
			params.put("Latitude", "" + this.locationInfo.latitude);
			params.put("city", "" + this.locationInfo.city);
			params.put("province", "" + this.locationInfo.province);
			params.put("country", "" + this.locationInfo.country);
			params.put("address", "" + this.locationInfo.address);
			params.put("newLocation", "" + this.locationInfo.newLocation);
			params.put("LocationTime", "" + this.locationInfo.locationTime);

			params.put("iteration", "" + this.iteration);
			params.put("Cookie", this.cookie);
			// The targeted-apps map is sent as JSON object text. With no map the key is still
			// sent, with an empty value.
			params.put("TargetedApps", this.targetedApps != null?new JSONObject(this.targetedApps).toString():"");
			params.put("MagnetVersion", ""+this.magnetVersion);

			//Add the device info properties
			DeviceInfo device = this.deviceInfo;
			Map<String, String> deviceParams = new HashMap<String, String>();
			deviceParams.put("IMEI", device.imei);
			deviceParams.put("DeviceId", device.deviceId);
			deviceParams.put("PsuedoId", device.psuedoId);
			deviceParams.put("DeviceModel", device.deviceModel);
			deviceParams.put("AndroidApiLevel", "" + device.apiLevel);
			deviceParams.put("PackageName", device.packageName);
			deviceParams.put("AppVersion", "" + device.appVersion);
			deviceParams.put("Density", "" + device.density);
			deviceParams.put("PxWidth", "" + device.pxWidth);
			deviceParams.put("PxHeight", "" + device.pxHeight);
			deviceParams.put("UUID", "" + device.uuid);
			// Device keys are merged into the same flat map; putAll would overwrite any request
			// key with the same name, though none are shared here.
			params.putAll(deviceParams);

			//Add to the query string
			query += encodeParams(params);
		} catch (Exception ex) {
			// On an exception the error is only logged. The query is appended only as the last
			// step, so it stays empty.
			ErrorLogger.logException(ex);
		}
		// Cuts off the trailing "&" from encodeParams, so "a=1&b=2&" becomes "a=1&b=2".
		return query.substring(0, query.lastIndexOf("&"));
	}
}
