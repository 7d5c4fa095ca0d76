// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenAd;

/** Told whether a rewarded ad loaded. */
public abstract class RewardedAdLoadCallback extends FullScreenAd.LoadCallback<RewardedAd> {
}
