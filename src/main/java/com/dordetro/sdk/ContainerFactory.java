/*
 * Picks how to present an ad step from its step type. Interstitials start
 * MagnetInterstitialActivity, and banner, MRect and native steps replace the contents of a
 * container view. URL and app-store steps open a link with ACTION_VIEW. A static interstitialShown
 * flag, set under lock, blocks any further interstitial launch until resetInterstitialShown clears
 * it; BaseAdView.isVisible also reads this flag.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * Factory for producing ad containers
 */
final class ContainerFactory {

	final static Object lock = new Object();
	private static boolean interstitialShown = false;

	/**
	 * Show an ad step in the specified container view
	 * @param container The container view
	 * @param impressionDetail Impression
	 * @param stepKey Current step key
	 */
	static void showStep(final ViewGroup container, NativeAdView nativeAdView, final ImpressionDetail impressionDetail, final String stepKey, final Context context) {
		// A null impression does nothing.
		if (impressionDetail != null) {
			AdStep adStep = impressionDetail.getAdStep(stepKey);
			switch (adStep.getStepType()) {
				case Interstitial:
					if (DeviceUtils.isNetworkAvailable(context)) {
						try {
							// The check and set of interstitialShown share one lock, so two
							// concurrent calls cannot both start the activity.
							synchronized (lock) {
								if (!interstitialShown) {
									// The impression is stored in AdManager before launch so the
									// activity can look it up by the cid passed as
									// EXTRA_IMPRESSION_ID.
									AdManager.INSTANCE.putImpression(impressionDetail);
									Intent intent = new Intent(context, MagnetInterstitialActivity.class);
									intent.putExtra("EXTRA_IMPRESSION_ID", impressionDetail.getCid());
									intent.putExtra("EXTRA_ADSTEP_KEY", stepKey);
									interstitialShown = true;
									DeviceUtils.addNewTaskFlag(context, intent);
									context.startActivity(intent);
								}
							}
						} catch (Exception e) {
							// If the launch throws, the flag is cleared so a later interstitial
							// can still be shown.
							interstitialShown = false;
							ErrorLogger.logInfo("Magnet SDK", "MagnetContainerFactory.Interstitial");
							ErrorLogger.logException(e);
						}
					}
					break;
				case MobileBanner:
					// A null container, as AdManager.showNextStep passes, skips this step
					// silently.
					if (container != null) {
						View result = AdViewFactory.create(null, impressionDetail, stepKey, context);
						if (result != null) {
							// Old views are removed first so the new ad replaces the previous one
							// and does not stack on it.
							container.removeAllViews();
							container.addView(result);
						}
					}
					break;
				case MRect:
					if (container != null) {
						View result = AdViewFactory.create(null, impressionDetail, stepKey, context);
						if (result != null) {
							container.removeAllViews();
							container.addView(result);
						}
					}
					break;
				case Url:
					try {
						// A step that is not a LinkAdStep, or a bad link, throws, and the error is
						// logged here.
						LinkAdStep step = (LinkAdStep) adStep;
						// Handle Url step type
						Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(step.getTargetLink()));
						DeviceUtils.addNewTaskFlag(context, linkIntent);
						context.startActivity(linkIntent);    // Open link in a browser
					} catch (Exception e) {
						ErrorLogger.logInfo("Magnet SDK", "MagnetContainerFactory.Url");
						ErrorLogger.logException(e);
					}
					break;
				case AppStorePageLink:
					try {
						LinkStep step = (LinkStep) adStep;
						String link;
						// If the app is installed its target link is opened; otherwise the
						// alternate URL is opened.
						boolean installed = DeviceUtils.isAppInstalled(step.getAppStorePackageName(), context);
						if (installed) {
							link = step.getTargetLink();
						} else {
							link = step.getAlternateUrl();
						}

						// Go to appropriate page
						Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						DeviceUtils.addNewTaskFlag(context, linkIntent);
						context.startActivity(linkIntent);
					} catch (Exception e) {
						ErrorLogger.logInfo("Magnet SDK", "MagnetContainerFactory.AppStorePageLink");
						ErrorLogger.logException(e);
					}
					break;
				case Native :
					if (container != null) {
						// The caller's nativeAdView is passed on so the factory can use it for the
						// result.
						NativeAdView result = (NativeAdView) AdViewFactory.create(nativeAdView, impressionDetail, stepKey, context);
						if (result != null) {
							container.removeAllViews();
							container.addView(result);
							NativeAdStep step = (NativeAdStep) impressionDetail.getAdStep(stepKey);
							// Only clickable native steps make the whole container route clicks to
							// AdManager.handleClick.
							if (step.isClickable()) {
								container.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										AdManager.handleClick(impressionDetail, stepKey, context);
									}
								});

							}
						}
					}
					break;
			}
		}
	}

	public static boolean isInterstitialShown() {
		return interstitialShown;
	}
	/**
	 * Until this runs, showStep skips every later Interstitial step.
	 */
	public static void resetInterstitialShown() {
		interstitialShown = false;
	}
}
