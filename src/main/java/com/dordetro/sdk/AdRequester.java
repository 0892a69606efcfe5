/*
 * Builds the ad query from placement, step type, size, attempt count and reward flag, and sends it
 * as a GET to the Ad endpoint under the configured server URL. On success the impression's steps
 * are converted, its reward flag set, and its cookie and any targeted apps saved to shared
 * preferences before delivery. Failures become MagnetErrors through toErrors, which
 * ConversionRequest also uses. Both outcomes reach the AdResultListener on the main thread, while
 * the conversion and preference writes happen on the request thread.
 */
package com.dordetro.sdk;

import android.content.Context;

import com.dordetro.network.ErrorListener;
import com.dordetro.network.JsonRequest;
import com.dordetro.network.RequestError;
import com.dordetro.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Asks the ad server for an impression and hands it, or the errors, to the result listener on the
 * main thread.
 */
final class AdRequester implements AdRequestHandler {

    @Override
    public void requestAd(MagnetStepType stepType, String placement, final Context context, final AdResultListener resultListener,
                          int attempts, int width, int height, final boolean rewarded) {
        AdRequestBuilder builder = new AdRequestBuilder(context);
        builder.adUnitId = placement;
        builder.adType = stepType;
        builder.rewarded = rewarded;
        builder.adWidth = width;
        builder.adHeight = height;
        builder.iteration = attempts;
        // The query from AdRequestBuilder follows "Ad?", so serverUrl must already end with a
        // separator.
        String url = MagnetSettings.INSTANCE.serverUrl + "Ad?" + builder.build().buildQuery();
        JsonRequest.get(url, ImpressionDetail.class, new ResponseListener<ImpressionDetail>() {
            @Override
            public void onResponse(final ImpressionDetail impression) {
                // Done on the request thread before posting, so the main thread only ever sees a
                // prepared impression.
                impression.convertSteps();
                impression.rewarded = rewarded;
                // Each answer overwrites the stored cookie; a null Cookie removes the stored
                // value.
                context.getSharedPreferences("APP_COOKIE", Context.MODE_PRIVATE).edit()
                        .putString("APP_COOKIE", impression.Cookie).apply();
                // Saved only when present, so an answer without targeted apps keeps the previously
                // stored set.
                if (impression.TargetedApps != null) {
                    context.getSharedPreferences("TARGETED_APPS", Context.MODE_PRIVATE).edit()
                            .putStringSet("TARGETED_APPS", new HashSet<String>(impression.TargetedApps)).apply();
                }
                DeviceUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        resultListener.onImpression(impression);
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // Converted here so logging and parsing happen off the main thread.
                final MagnetErrors errors = toErrors(error);
                DeviceUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        resultListener.onError(errors);
                    }
                });
            }
        });
    }

    /**
     * The server's errors when the answer carries them, else one error made from the failure.
     */
    static MagnetErrors toErrors(RequestError error) {
        ErrorLogger.logException(error);
        MagnetErrors errors = JsonRequest.fromJson(error.body, MagnetErrors.class);
        // Falls back when the body is null, not of that shape, or lists no errors: one entry with
        // the status and message, e.g. status 0 and "Request failed with status 0" after a
        // connection exception.
        if (errors == null || errors.getErrors() == null || errors.getErrors().isEmpty()) {
            errors = new MagnetErrors();
            errors.setErrors(new ArrayList<Errors>());
            errors.getErrors().add(new Errors(error.status, error.getMessage()));
        }
        return errors;
    }
}
