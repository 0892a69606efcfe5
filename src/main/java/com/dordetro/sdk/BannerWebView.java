/*
 * Builds a fixed-size, non-interactive web view that shows the banner-confirmation overlay image
 * for the current screen orientation. It prefers a file already stored in the SDK folder and
 * otherwise uses the remote URL from AdResources. Either way, the image becomes the background of
 * a small generated HTML page.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;

final class BannerWebView extends WebView
{
	BannerWebView(Context context, int imageWidth, int imageHeight) {
		super(context);
		
		// Width and height are taken in dp and converted to pixels with the screen density, e.g.
		// 320x50 at density 2.0 becomes 640x100 px.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (imageWidth*context.getResources().getDisplayMetrics().density), 
                (int) (imageHeight*context.getResources().getDisplayMetrics().density));
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

		getSettings().setLoadWithOverviewMode(false);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setUseWideViewPort(false);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setAppCacheEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setClickable(false);
		setFocusable(false);
		
		int orientation = context.getResources().getConfiguration().orientation;
		
		// Stays null if the SDK folder lookup throws, which sends the code to the remote-URL
		// branch below.
		File f = null;
		try {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                f = new File(DeviceUtils.getMagnetFolder(context).toString() + File.separator + "bannerConfirmPortrait");
            }
            else {
                f = new File(DeviceUtils.getMagnetFolder(context).toString() + File.separator + "bannerConfirmLandscape");
            }
		}
		catch (Exception ex) {
			ErrorLogger.logInfo("Magnet SDK", "webview orientation");
        	ErrorLogger.logException(ex);
		}
		
		String cached = null;
		if (f != null && f.exists()) {
            cached = "<html><body style=\"background:url('file:///" + f.getAbsolutePath() +
					  "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
        }
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                String portraitUrl = AdResources.portraitConfirmUrl;
                // Keeps only the part before the first '?', e.g. .../a.png?v=2 becomes .../a.png;
                // the configured URL must contain a '?' or substring throws.
                String formatted = portraitUrl.substring(0, portraitUrl.indexOf("?"));
                cached = "<html><body style=\"background:url('" + formatted +
						 "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
            }
            else {
                String landscapeUrl = AdResources.landscapeConfirmUrl;
                String formatted = landscapeUrl.substring(0, landscapeUrl.indexOf("?"));
                cached = "<html><body style=\"background:url('" + formatted +
						 "') no-repeat; background-size:100% auto; background-position:left bottom; \"></body></html>";
            }
        }
		
		// Loads the generated markup directly rather than a URL, so the image is scaled to the
		// view width and pinned to the bottom-left.
		loadDataWithBaseURL(null, cached, "text/html", "utf-8", null);
	}
}
