package com.dordetro.sdk;

/**
 * Single-instance enum. Each load builds a fresh handler and requester, so loads share no state.
 */
enum AdLoader {
	
	INSTANCE; 
	
	//handler for ad loading
	final class LoadHandler implements AdResultListener {
		
		final AdLoader loader;
		final BaseAdView adView;
		
		LoadHandler(AdLoader loader, BaseAdView adView) {
			this.loader = loader;
			this.adView = adView;
		}
		
		@Override
		public final void onImpression(ImpressionDetail impressionDetail) {
			
			//display the ad
        	adView.showImpression(impressionDetail);
		}
		
		//on error loading
		@Override
		public final void onError(MagnetErrors error) {
			
			//notify the failure to load
			adView.failLoad(error);
		}
	}
	
    final void load(BaseAdView adView) {
        
        //ad loading handler
        LoadHandler resultHandler = new LoadHandler(this, adView);
        
        //request ad from dordeTro
	    AdRequester requester = new AdRequester();
	    // Attempts, width and height are read from the view when the call is made, not when the
	    // result arrives.
	    requester.requestAd(adView.getStepType(), adView.placement, adView.getContext(),  
	    		resultHandler, adView.getAttempts(), adView.width, adView.height, adView.isRewardable());
    }
}
