package com.dordetro.sdk;

/**
 * onLoaded carries the ad info, while onReady carries nothing.
 */
interface AdLifecycleListener {

	//on done loading
	void onLoaded(AdInfo adInfo);
	
	//on succesful impression
	void onReady();
}
