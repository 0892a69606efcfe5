package com.dordetro.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

/**
 * Base class for ad related views
 */
abstract class BaseAdView {
	protected Context context;
	protected MagnetStepType stepType;
	ImpressionDetail impression;
	String placement;
	protected ViewGroup container;
	protected boolean rewardable = false;
	protected boolean loading = false;
	protected int attempts = 0;
	protected int failures = 0;
	int width = 0;
	int height = 0;
	protected MagnetAdLoadListener loadListener = new MagnetAdLoadListener() {
		public final void onClose() {}
		public final void onFail(int mgErrorCode, String mgErrorMessage) {}
		public final void onPreload(int mgErrorCode, String mgErrorMessage) {}
		public final void onReceive() {}
	};
	protected MagnetRewardListener rewardListener = new MagnetRewardListener() {
		public final void onRewardFail(int mgErrorCode, String mgErrorMessage) {}
		public final void onRewardSuccessful(String assetID, String assetSerial) {}
	};
	/**
	 * Ad request failed
	 * @param errors Errors
	 */
	abstract void handleError(MagnetErrors errors);
	protected BaseAdView(Context context, MagnetStepType stepType, boolean rewardable) {
		this.context = context;
		this.stepType = stepType;
		this.rewardable = rewardable;
		
	}
	final Context getContext() {
		return context;
	}
	final void showImpression(ImpressionDetail impressionDetail) {			
		this.impression = impressionDetail;
		impressionDetail.adView = this;
		render();
		AdManager.preloadWebViews(impressionDetail, this.context);
	}
	/**
	 * Show the ad
	 */
	abstract void render();
	
	/**
	 * Load an ad
	 */
	protected final void load(String placement, ViewGroup container) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !loading) {
			loading = true;
			this.placement = placement;
			this.container = container;
			AdLoader.INSTANCE.load(this);
		}
	}

	/**
	 * Return the ad step type
	 * @return The ad step type
	 */
	final MagnetStepType getStepType() {
		return stepType;
	}

	/**
	 * Reset fail count and handle
	 * @param errors Errors
	 */
	final void failLoad(MagnetErrors errors) {
		loading = false;
		failures = 0;
		handleError(errors);
	}
	/**
	 * Get the attempt count
	 * @return The attempt count
	 */
	final int getAttempts() {
		return attempts;
	}
	/**
	 * Post error to reward listener
	 * @param errors Errors
	 */
	final void postError(final MagnetErrors errors) {
		DeviceUtils.runOnMainThread(new Runnable() {
			public final void run() {
				if (rewardListener != null && errors != null) {
					for (Errors error : errors.getErrors()) {
						rewardListener.onRewardFail(error.getCode(), error.getMessage());
					}
				}
			}
		});
	}
	/**
	 * Is the ad view visible
	 * @return true if the ad view is visible
	 */
	protected final boolean isVisible() {
		boolean result;
		if (container == null) {
			result = false;
		} else {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
			result = container.isShown() && !locked && !ContainerFactory.isInterstitialShown();
		}
		return result;
	}

	/**
	 * Is the ad view rewardable
	 * @return true if the ad view is rewardable
	 */
	final boolean isRewardable() {
		return rewardable;
	}
	/**
	 * Set the ad load listener
	 * @param loadListener Ad load listener
	 */
	public void setAdLoadListener(MagnetAdLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Set the reward listener
	 */
	public void setRewardListener(MagnetRewardListener rewardListener) {
		this.rewardListener = rewardListener;
	}
}
