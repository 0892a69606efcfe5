/*
 * Holds one banner ad step: a portrait and a landscape image file and a click-confirmation flag,
 * plus the shared step data that the constructor copies into the base class fields.
 */
package com.dordetro.sdk;

import java.util.List;

final class BannerStep extends AdStep {
	
	/**
	 * Values are stored as given, with no null checks, so either orientation's file may be null.
	 */
	BannerStep(AdFile portraitBanner, AdFile landscapeBanner, MagnetStepType stepType, MagnetFormats format, StepEvents conversion, StepEvents nextStep,
			List<StepEvents> tracking, long conversionTime, long displayTime, boolean bannerClickConfirmation) {
		BannerClickConfirmation = bannerClickConfirmation;
		Portrait = portraitBanner;
		Landscape = landscapeBanner;
		super.StepType = stepType;
    	super.Format = format;
    	super.Conversion = conversion;
    	super.NextStep = nextStep;
    	super.Tracking = tracking;
    	super.conversionTime = conversionTime;
    	super.displayTime = displayTime;
	}
	
	final AdFile getPortrait() {
		return Portrait;
	}
	
	final AdFile getLandscape() {
		return Landscape;
	}
}
