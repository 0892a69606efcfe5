/*
 * Flat holder for every attribute any step kind may carry (file, link, banner, native and
 * interstitial fields) plus runtime state: display and conversion times and a click flag.
 * ImpressionDetail.convertSteps reads these fields to build a typed step, so a field must be set
 * here to survive conversion.
 */
package com.dordetro.sdk;

import java.util.List;

//Holds step object
class AdStep implements Mappable {
    protected boolean FullScreen;
    protected boolean ClickLayer;
    protected MagnetOrientation Orientation;
    protected int UnlockTimeout;
    protected int UnlockGlobalTimeout;
    protected String AppStorePackageName;
    protected AdFile StepFile;
    protected String TargetLink;
    protected String AlternateUrl;
    protected boolean BannerClickConfirmation;
    protected AdFile Icon;
    protected String Headline;
    protected String Description;
    protected AdFile Image;
    protected String CallToAction;
    protected AdFile Video;
    protected MagnetFormats Format;
    protected StepEvents Conversion;
    protected StepEvents NextStep;
    protected MagnetStepType StepType;
    protected AdFile Portrait;
    protected AdFile Landscape;
    protected List<StepEvents> Tracking;

    /**
     * Written by setConversionTime and copied, along with displayTime, into the typed step by
     * ImpressionDetail.convertSteps.
     */
    protected long conversionTime;
    protected long displayTime;

    /**
     * Starts false and markClicked only ever sets it true; no method here clears it, so a step
     * stays clicked once marked.
     */
    protected boolean isClicked = false;

    protected final void setDisplayTime(long value) {
        displayTime = value;
    }

    protected final boolean isClicked() {
        return isClicked;
    }

    protected final MagnetFormats getFormat() {
        return Format;
    }

    protected final void setConversionTime(long value) {
        conversionTime = value;
    }

    protected final MagnetStepType getStepType() {
        return StepType;
    }

    protected final long getConversionTime() {
        return conversionTime;
    }

    protected final long getDisplayTime() {
        return displayTime;
    }

    protected final void markClicked() {
        this.isClicked = true;
    }

    protected final StepEvents getConversion() {
        return Conversion;
    }

    protected final StepEvents getNextStep() {
        return NextStep;
    }

}
