/*
 * Holds a native ad step. The constructor stores the native assets (icon, headline, description,
 * image, call to action, video and the click-layer flag) and fills the shared step fields.
 * Package-level getters return the assets.
 */
package com.dordetro.sdk;

import java.util.List;

final class NativeAdStep extends AdStep {

    /**
     * The native ad's assets and whether the whole container takes clicks, with the shared step
     * fields.
     */
    NativeAdStep(AdFile icon, String headline, String description, AdFile image, String callToAction, AdFile video, boolean clickLayer,
                 MagnetStepType stepType, MagnetFormats format, StepEvents conversion, StepEvents nextStep,
                 List<StepEvents> tracking, long conversionTime, long displayTime) {
        Icon = icon;
        Headline = headline;
        Description = description;
        Image = image;
        CallToAction = callToAction;
        Video = video;
        ClickLayer = clickLayer;
        // The shared fields are assigned after construction rather than passed up, so AdStep's
        // no-argument constructor runs first.
        super.StepType = stepType;
        super.Format = format;
        super.Conversion = conversion;
        super.NextStep = nextStep;
        super.Tracking = tracking;
        super.conversionTime = conversionTime;
        super.displayTime = displayTime;
    }

    final AdFile getIcon() {
        return Icon;
    }

    final String getHeadline() {
        return Headline;
    }

    final String getDescription() {
        return Description;
    }

    final AdFile getImage() {
        return Image;
    }

    final String getCallToAction() {
        return CallToAction;
    }

    /**
     * The test below shows that with this false the container gets no click listener, although the
     * native view is still placed.
     */
    final boolean isClickable() {
        return ClickLayer;
    }
}
