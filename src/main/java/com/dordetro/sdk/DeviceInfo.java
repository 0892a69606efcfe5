package com.dordetro.sdk;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Objects;
import java.util.UUID;

/**
 * Represents the device running the application
 */
final class DeviceInfo {

	String imei;
	String deviceId;
	String psuedoId;
	String uuid;
	String deviceModel;
	int apiLevel;
	String packageName;
	int appVersion;
	float density;
	float pxWidth;
	float pxHeight;
	
	/**
	 * Collects the device details
	 * @param context Context required to access resources
	 */
	DeviceInfo(Context context) {

		//Set the device id
		if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			this.imei = DeviceUtils.hasPermission(context, "READ_PHONE_STATE") ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : "";
		}
		
		this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		//Set the device model
		this.deviceModel = DeviceUtils.getDeviceName();
		//Set the api level
		this.apiLevel = Build.VERSION.SDK_INT;
		//Set the package name
		this.packageName = context.getPackageName();
		//Set the version code
		this.appVersion = DeviceUtils.getVersionCode(context);
		//Set the psuedo id
		this.psuedoId = DeviceUtils.getDeviceId();
		this.uuid = this.deviceId == null ? new UUID(Objects.hashCode(this.imei), this.psuedoId.hashCode()).toString() : new UUID(this.imei == null ? this.deviceId.hashCode() : ( this.imei + "#" + this.deviceId).hashCode(), this.psuedoId.hashCode()).toString();
		//Get the display metrics
		DisplayMetrics dm =  context.getResources().getDisplayMetrics();
		this.density = dm.density;
		this.pxWidth = dm.widthPixels;
		this.pxHeight = dm.heightPixels;
	}
}
