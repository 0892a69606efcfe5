/*
 * Holds one interstitial ad step: its file, full-screen flag, orientation and two unlock timeouts,
 * plus the shared step data the constructor copies into the base class fields, all exposed through
 * read-only getters.
 */
package com.dordetro.sdk;

import java.util.List;

final class InterstitialStep extends AdStep {

    InterstitialStep(AdFile stepFile, boolean fullScreen, MagnetOrientation orientation, int unlockTimeout, int unlockGlobalTimeout,
			MagnetStepType stepType, MagnetFormats format, StepEvents conversion, StepEvents nextStep,
			List<StepEvents> tracking, long conversionTime, long displayTime) {
    	StepFile = stepFile;
    	FullScreen = fullScreen;
    	Orientation = orientation;
    	// Both timeouts are stored as given, with no range check or unit conversion.
    	UnlockTimeout = unlockTimeout;
    	UnlockGlobalTimeout = unlockGlobalTimeout;
    	super.StepType = stepType;
    	super.Format = format;
    	super.Conversion = conversion;
    	super.NextStep = nextStep;
    	super.Tracking = tracking;
    	super.conversionTime = conversionTime;
    	super.displayTime = displayTime;
	}
    
    final AdFile getStepFile() {
    	return StepFile;
    }
    
    final boolean isFullScreen() {
    	return FullScreen;
    }
    
    final MagnetOrientation getOrientation() {
    	return Orientation;
    }

    final int getUnlockTimeout() {
    	return UnlockTimeout;
    }

    final int getUnlockGlobalTimeout() {
    	return UnlockGlobalTimeout;
    }
}
