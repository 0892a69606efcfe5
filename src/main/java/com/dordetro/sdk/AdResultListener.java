package com.dordetro.sdk;

/**
 * Receives a request's result: an impression to display or an error.
 */
interface AdResultListener {

	//on impression
	void onImpression(ImpressionDetail impressionDetail);
	
	//ad load error
	void onError(MagnetErrors error);
}
