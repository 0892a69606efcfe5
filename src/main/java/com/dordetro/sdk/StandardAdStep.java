/*
 * An AdStep whose constructor fills every inherited step field straight from its arguments, with
 * no checks. It exposes the step file through getStepFile.
 */
package com.dordetro.sdk;

import java.util.List;

final class StandardAdStep extends AdStep {
	
	StandardAdStep(AdFile stepFile, MagnetStepType stepType, MagnetFormats format, StepEvents conversion, StepEvents nextStep, List<StepEvents> tracking, long conversionTime, long displayTime) {
		super();
		StepFile = stepFile;
		StepType = stepType;
		Format = format;
		Conversion = conversion;
		NextStep = nextStep;
		Tracking = tracking;
		this.conversionTime = conversionTime;
		this.displayTime = displayTime;
	}
	
	final AdFile getStepFile() {
		return StepFile;
	}

}
