/*
 * A Runnable that holds an asset id and serial and, when run, passes them to the ad view's reward
 * listener if one is set.
 */
package com.dordetro.sdk;

final class RewardSuccessTask
  implements Runnable
{
  final BaseAdView adView;
  final String assetId;
  final String assetSerial;

  RewardSuccessTask(BaseAdView adView, String assetId, String assetSerial)
  {
    this.adView = adView;
    this.assetId = assetId;
    this.assetSerial = assetSerial;
  }

  public final void run()
  {
    if (this.adView.rewardListener != null)
      this.adView.rewardListener.onRewardSuccessful(this.assetId, this.assetSerial);
  }
}
