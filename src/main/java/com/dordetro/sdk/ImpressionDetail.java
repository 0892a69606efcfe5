/*
 * Holds an impression response: its configuration, targeted apps and a map of steps keyed by step
 * id, plus per-impression state (rewarded, iteration, cookie) and the view that loaded it.
 * convertSteps swaps each generic AdStep in the map for the subclass matching its step type,
 * copying only the fields that kind uses. getAdStep returns whatever the map holds at call time,
 * generic before conversion and typed after.
 */
package com.dordetro.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ImpressionDetail extends ImpressionDetailBase implements Mappable {

    DeviceConfiguration Configuration;

    Set<String> TargetedApps;

    Map<String, AdStep> AdSteps;

    boolean rewarded = false;
    int Iteration = 0;
    String Cookie = "";
    /**
     * The view that loaded this impression; not part of the server's JSON.
     */
    transient BaseAdView adView;

    /**
     * Looks up by the step id key; for a key not in the map a standard Map returns null.
     */
    final AdStep getAdStep(String StepId) {
        return AdSteps.get(StepId);
    }

    /**
     * New entries go into a separate map because replacing values in AdSteps while iterating its
     * entrySet could throw ConcurrentModificationException.
     */
    final void convertSteps() {
        Map<String, AdStep> map = new HashMap<String, AdStep>();
        for (Map.Entry<String, AdStep> entry : AdSteps.entrySet()) {
            AdStep step = entry.getValue();
            // A null step type throws NullPointerException here; a type matching none of the six
            // cases adds nothing to the new map, so that step is dropped by the clear below.
            switch (step.getStepType()) {
                case MRect: {
                    // MRect keeps only StepFile plus the shared fields, so for example a
                    // FullScreen flag on an MRect step is not carried over.
                    StandardAdStep standardStep = new StandardAdStep(step.StepFile, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime);
                    map.put(entry.getKey(), standardStep);
                }
                break;
                case Interstitial: {
                    InterstitialStep interstitialStep = new InterstitialStep(step.StepFile, step.FullScreen, step.Orientation, step.UnlockTimeout, step.UnlockGlobalTimeout, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime);
                    map.put(entry.getKey(), interstitialStep);
                }
                break;
                case AppStorePageLink: {
                    LinkStep linkStep = new LinkStep(step.AlternateUrl, step.TargetLink, step.AppStorePackageName, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime);
                    map.put(entry.getKey(), linkStep);
                }
                break;
                case Url: {
                    LinkAdStep linkAdStep = new LinkAdStep(step.TargetLink, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime);
                    map.put(entry.getKey(), linkAdStep);
                }
                break;
                case MobileBanner: {
                    BannerStep bannerStep = new BannerStep(step.Portrait, step.Landscape, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime, step.BannerClickConfirmation);
                    map.put(entry.getKey(), bannerStep);
                }
                break;
                case Native: {
                    NativeAdStep nativeAd = new NativeAdStep(step.Icon, step.Headline, step.Description, step.Image, step.CallToAction, step.Video, step.ClickLayer, step.StepType, step.Format, step.Conversion, step.NextStep, step.Tracking, step.conversionTime, step.displayTime);
                    map.put(entry.getKey(), nativeAd);
                }
                break;
            }
        }
        // Clearing and refilling keeps the same map instance, so any holder of AdSteps sees the
        // converted steps.
        AdSteps.clear();
        AdSteps.putAll(map);
    }
}
