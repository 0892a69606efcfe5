/*
 * Builds a MagnetConversion from the request details, impression, display and conversion times,
 * step id and iteration, and posts it to the Conversion endpoint. Only when success is true and
 * the impression carries an adView is that view told: a response runs RewardSuccessTask on the
 * main thread with the tracking id and verification token, and an error goes to postError.
 * Otherwise the answer is dropped, and only an error is still logged through toErrors.
 */
package com.dordetro.sdk;

import android.content.Context;

import com.dordetro.network.ErrorListener;
import com.dordetro.network.JsonRequest;
import com.dordetro.network.RequestError;
import com.dordetro.network.ResponseListener;

/**
 * Posts a step's conversion. For a rewarded impression the view that loaded it is told of the
 * reward, or of the failure.
 */
final class ConversionRequest implements StepEventListener {

    @Override
    public void onStepEvent(MagnetStepType stepType, long displayTime, long conversionTime, ImpressionDetail impressionDetail,
                            int stepId, Context context, final boolean success) {
        // Read before the post, so a later change to the impression's adView does not redirect the
        // outcome.
        final BaseAdView adView = impressionDetail.adView;
        MagnetConversion conversion = new MagnetConversion(new AdRequestBuilder(context).build(), impressionDetail,
                displayTime, conversionTime, stepId, impressionDetail.Iteration);
        JsonRequest.post(MagnetSettings.INSTANCE.serverUrl + "Conversion", conversion, ConversionDetail.class,
                new ResponseListener<ConversionDetail>() {
                    @Override
                    public void onResponse(ConversionDetail detail) {
                        if (success && adView != null) {
                            DeviceUtils.runOnMainThread(new RewardSuccessTask(adView, detail.getTrackingId(), detail.getVerificationToken()));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        // Runs whether or not a view will be told, so every conversion failure is
                        // logged.
                        MagnetErrors errors = AdRequester.toErrors(error);
                        if (success && adView != null) {
                            // Called on the request thread, unlike the success path, which posts
                            // to the main thread.
                            adView.postError(errors);
                        }
                    }
                });
    }
}
