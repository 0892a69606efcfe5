/*
 * Holds one link ad step: an alternate URL, a target link and an app-store package name, plus the
 * shared step data that the constructor copies into the base class fields.
 */
package com.dordetro.sdk;

import java.util.List;

final class LinkStep extends AdStep {

    LinkStep(String alternateUrl, String targetLink, String appStorePackageName, MagnetStepType stepType, MagnetFormats format, 
    		StepEvents conversion, StepEvents nextStep, List<StepEvents> tracking, long conversionTime, long displayTime) {
    	// Strings are stored as given, so any of them may be null or empty.
    	AlternateUrl = alternateUrl;
    	TargetLink = targetLink;
    	AppStorePackageName = appStorePackageName;
    	super.StepType = stepType;
    	super.Format = format;
    	super.Conversion = conversion;
    	super.NextStep = nextStep;
    	super.Tracking = tracking;
    	super.conversionTime = conversionTime;
    	super.displayTime = displayTime;
    }
    
    final String getAlternateUrl() {
    	return AlternateUrl;
    }

    final String getTargetLink() {
    	return TargetLink;
    }

    final String getAppStorePackageName() {
    	return AppStorePackageName;
    }
}
