/*
 * Turns an impression's step into a view: banner and MRect steps put their file in a web view
 * under a click layer, and native steps fill the app's NativeAdView; other step types give null.
 * Each create stamps the step's display time in seconds. Clicks on the layer, and the interstitial
 * screen's clicks and video finish, go through goOn, which stamps the conversion time and hands
 * the click to AdManager.handleClick.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Builds the view of a banner, MRect or native step.
 */
final class AdViewFactory {

    /**
     * The display time is stamped before the switch, so even a step type that yields null is
     * stamped; the casts rely on the step's class matching its type.
     */
    static View create(NativeAdView nativeAdView, ImpressionDetail impression, String stepKey, Context context) {
        AdStep step = impression.getAdStep(stepKey);
        step.setDisplayTime(System.currentTimeMillis() / 1000L);
        switch (step.getStepType()) {
            case MobileBanner: {
                BannerStep banner = (BannerStep) step;
                // Orientation is read only when the view is built; rotation does not rebuild it
                // here.
                boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                return webFrame(portrait ? banner.getPortrait() : banner.getLandscape(), impression, stepKey, context);
            }
            case MRect:
                return webFrame(((StandardAdStep) step).getStepFile(), impression, stepKey, context);
            case Native: {
                NativeAdStep ad = (NativeAdStep) step;
                // Fills the given view in place and returns it; icon and image load only when
                // present, so a missing one keeps what the view showed before.
                nativeAdView.headline.setText(ad.getHeadline());
                nativeAdView.description.setText(ad.getDescription());
                nativeAdView.callToAction.setText(ad.getCallToAction());
                if (ad.getIcon() != null) {
                    nativeAdView.icon.loadUrl(ad.getIcon().FileUrl);
                }
                if (ad.getImage() != null) {
                    nativeAdView.image.loadUrl(ad.getImage().FileUrl);
                }
                return nativeAdView;
            }
            default:
                return null;
        }
    }

    /**
     * The file in a web view sized by its AdSize in dp, under a layer that takes the clicks. A
     * banner asking for click confirmation shows the confirmation overlay on the first click.
     */
    private static View webFrame(AdFile file, final ImpressionDetail impression, final String stepKey, final Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // AdSize is in dp: width 320 at density 2 gives 640 px; a missing Size gives a 0 by 0 web
        // view.
        final int width = file.Size == null ? 0 : file.Size.Width;
        final int height = file.Size == null ? 0 : file.Size.Height;
        final FrameLayout frame = new FrameLayout(context);
        WebView webView = new WebView(context);
        webView.setLayoutParams(new FrameLayout.LayoutParams((int) (width * density), (int) (height * density)));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(file.FileUrl);
        frame.addView(webView);
        final View clickLayer = new View(context);
        clickLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clickLayer.setOnClickListener(new View.OnClickListener() {
            // Held per click layer and read once from the step when the listener is made; after
            // the first click it stays false, so the next click goes on.
            boolean confirming = impression.getAdStep(stepKey).BannerClickConfirmation;

            public void onClick(View v) {
                if (confirming) {
                    confirming = false;
                    // Index 1 places the confirmation above the web view at index 0 and below the
                    // click layer, which keeps taking clicks.
                    frame.addView(new BannerWebView(context, width, height), 1);
                } else {
                    goOn(impression, stepKey, context);
                }
            }
        });
        frame.addView(clickLayer);
        return frame;
    }

    /**
     * The conversion time, in seconds, is set before handleClick so anything handleClick reads
     * already sees it.
     */
    static void goOn(ImpressionDetail impression, String stepKey, Context context) {
        impression.getAdStep(stepKey).setConversionTime(System.currentTimeMillis() / 1000L);
        AdManager.handleClick(impression, stepKey, context);
    }
}
