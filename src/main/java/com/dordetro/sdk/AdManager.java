package com.dordetro.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

/**
 * Collects impressions and coordinates all ad operations
 *
 */
enum AdManager {
	INSTANCE;

	Object lock = new Object();
	private Map<String, ImpressionDetail> impressionDetails;

	AdManager() {
		impressionDetails = new ImpressionCache();
	}

	/**
	 * Renders an ad step to the specified container view
	 * @param container Container
	 * @param impressionDetail Impression
	 * @param stepKey Current step key
	 */
	static void renderContainer(ViewGroup container, NativeAdView nativeAdView, ImpressionDetail impressionDetail, String stepKey, Context context) {
		if (impressionDetail != null)
			ContainerFactory.showStep(container, nativeAdView, impressionDetail, stepKey, context);
	}	    
	/**
	 * Preloads the webviews to get interstital ads ready for fast display
	 * @param impressionDetail The impression detail
	 */
	static void preloadWebViews(ImpressionDetail impressionDetail, Context context) {
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		for (Map.Entry<String, AdStep> entry : impressionDetail.AdSteps.entrySet()) {
			AdStep step = entry.getValue();
			if (step instanceof InterstitialStep && (step.Format.equals(MagnetFormats.Html) || step.Format.equals(MagnetFormats.Image))) {
				InterstitialStep imageHtmlStep = (InterstitialStep) step;
				if(imageHtmlStep.getStepFile()!=null){
					webView.loadUrl(imageHtmlStep.getStepFile().FileUrl);
				}
			}
		}
	}
	/**
	 * Handle a user click as required
	 */
	static void handleClick(ImpressionDetail impressionDetail, String stepKey, Context context) {
		ErrorLogger.logMessage("Magnet SDK", "Handle click");
		sendClick(impressionDetail, stepKey, context);
		showNextStep(impressionDetail, stepKey, context);
	}
	/**
	 * Shows the next step if one exists
	 * @param impressionDetail The impression detail
	 * @param currentStep The current step
	 */
	static void showNextStep(ImpressionDetail impressionDetail, String currentStep, Context context) {
		if (!DeviceUtils.isNetworkAvailable(context))
			return;
		int nextStep = Integer.parseInt(currentStep) + 1;
		boolean exists = impressionDetail.AdSteps.get(String.valueOf(nextStep)) != null;
		if (exists) {
			AdStep step = impressionDetail.getAdStep(currentStep);
			if (!step.getNextStep().equals(StepEvents.None)) {
				AdManager.renderContainer(null, null, impressionDetail, String.valueOf(nextStep), context);
			}
		}
	}
	/**
	 * Record a click as required
	 * @param impressionDetail The impression detail
	 */
	static void sendClick(ImpressionDetail impressionDetail, String stepKey, Context context) {
		//Check click flag and network availability
		AdStep step = impressionDetail.getAdStep(stepKey);
		if (!step.isClicked() && DeviceUtils.isNetworkAvailable(context)) {
			//Set the click flag
			step.markClicked();
			boolean rewarded = impressionDetail.rewarded;
			int currentStep = Integer.parseInt(stepKey);
			MagnetStepType stepType = step.getStepType();
			long displayTime = step.getDisplayTime();
			long conversionTime= step.getConversionTime();
			//Send to server if required
			if (!step.getConversion().equals(StepEvents.None)) {
				ErrorLogger.logMessage("Magnet SDK", "Send click");
				ConversionRequest request = new ConversionRequest();
				//Post a conversion request
				request.onStepEvent(stepType, displayTime, conversionTime, impressionDetail, currentStep, context, rewarded);
			}
		}
	}
	/**
	 * Get impression by id
	 * @param id Id
	 * @return Impression
	 */
	final ImpressionDetail getImpression(String id) {
		synchronized (lock) {
			for (Map.Entry<String, ImpressionDetail> entry : impressionDetails.entrySet()) {
				if (entry.getKey().equals(id)) return entry.getValue();
			}
			return null;
		}
	}
	/**
	 * Put impression by id
	 * @param impressionDetail Impression
	 */
	final void putImpression(ImpressionDetail impressionDetail) {
		synchronized (lock) {
			impressionDetails.put(impressionDetail.getCid(), impressionDetail);
		}
	}
}
