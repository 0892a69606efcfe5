package com.dordetro.sdk;

import java.util.List;

final class LinkAdStep extends AdStep {

    /**
     * A step that opens its target link; only the link and the shared step fields are set.
     */
    LinkAdStep(String targetLink, MagnetStepType stepType, MagnetFormats format, StepEvents conversion, StepEvents nextStep,
               List<StepEvents> tracking, long conversionTime, long displayTime) {
        TargetLink = targetLink;
        super.StepType = stepType;
        super.Format = format;
        super.Conversion = conversion;
        super.NextStep = nextStep;
        super.Tracking = tracking;
        super.conversionTime = conversionTime;
        super.displayTime = displayTime;
    }

    final String getTargetLink() {
        return TargetLink;
    }
}
