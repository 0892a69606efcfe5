package com.dordetro.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view an app hands to a native ad: headline, description, icon, image and call to action,
 * filled from the ad's native step.
 */
public class NativeAdView extends LinearLayout {

    final TextView headline;
    final TextView description;
    final TextView callToAction;
    final WebView icon;
    final WebView image;

    public NativeAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        headline = new TextView(context);
        description = new TextView(context);
        callToAction = new TextView(context);
        icon = new WebView(context);
        image = new WebView(context);
        addView(icon);
        addView(headline);
        addView(description);
        addView(image);
        addView(callToAction);
    }
}
