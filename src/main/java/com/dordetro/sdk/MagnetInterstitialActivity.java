/*
 * Finds the impression by the ID extra in AdManager and the step by the key extra, finishing at
 * once if either is missing. Video steps go to a VideoAdLayout that reports back through AdInfo,
 * where onUnlock adds the close button and onFinished counts as a click. Other formats show the
 * step's file in a web view under a click layer, stamp the display time and schedule onUnlock
 * after the step's unlock timeout. On destroy it resets ContainerFactory's interstitial-shown
 * state, notifies the video layout and tells the loading view's listener of the close.
 */
package com.dordetro.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The interstitial screen: shows an interstitial step's video, image or HTML, and a close button
 * once the step unlocks.
 */
public class MagnetInterstitialActivity extends Activity implements AdInfo {

    private ImpressionDetail impression;
    private String stepKey;
    private VideoAdLayout videoLayout;
    private FrameLayout root;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impression = AdManager.INSTANCE.getImpression(getIntent().getStringExtra("EXTRA_IMPRESSION_ID"));
        stepKey = getIntent().getStringExtra("EXTRA_ADSTEP_KEY");
        // Finishing here leaves impression or stepKey null and videoLayout unset, cases onDestroy
        // allows for.
        if (impression == null || stepKey == null) {
            finish();
            return;
        }
        InterstitialStep step = (InterstitialStep) impression.getAdStep(stepKey);
        // Any other orientation leaves the activity's default in place.
        if (step.getOrientation() == MagnetOrientation.Portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (step.getOrientation() == MagnetOrientation.Landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        root = new FrameLayout(this);
        // Full-screen steps get a black background, others the shadow color.
        root.setBackgroundColor(Color.parseColor(step.isFullScreen() ? AdResources.blackColor : AdResources.shadowColor));
        if (MagnetFormats.Video.equals(step.getFormat())) {
            videoLayout = new VideoAdLayout(impression, stepKey, this);
            root.addView(videoLayout);
            // The video path stamps no display time here.
            videoLayout.onLoaded(this);
        } else {
            WebView webView = new WebView(this);
            webView.loadUrl(step.getStepFile().FileUrl);
            root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View clickLayer = new View(this);
            clickLayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AdViewFactory.goOn(impression, stepKey, MagnetInterstitialActivity.this);
                }
            });
            root.addView(clickLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Display time in seconds, stamped once the web view and click layer are in place.
            step.setDisplayTime(System.currentTimeMillis() / 1000L);
            // The delay is the unlock timeout in milliseconds; the posted task is never cancelled,
            // and onUnlock's isFinishing check covers a run after finish.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onUnlock();
                }
            }, step.getUnlockTimeout());
        }
        setContentView(root);
    }

    @Override
    public void onStarted() {
    }

    /**
     * Shows the close button, once.
     */
    @Override
    public void onUnlock() {
        // A second call, or one arriving while the activity finishes, does nothing.
        if (closeButton != null || isFinishing()) {
            return;
        }
        closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Added last so it sits above the web view and click layer, at the top end corner.
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onFinished() {
        // A finished video counts as a click: conversion time is stamped and the click handled.
        AdViewFactory.goOn(impression, stepKey, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when onCreate finished early, so the shown state is always reset.
        ContainerFactory.resetInterstitialShown();
        if (videoLayout != null) {
            videoLayout.onReady();
        }
        if (impression != null && impression.adView != null) {
            impression.adView.loadListener.onClose();
        }
    }
}
