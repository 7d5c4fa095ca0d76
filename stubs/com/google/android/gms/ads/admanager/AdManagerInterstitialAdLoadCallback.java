// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.FullScreenAd;

/** Told whether a Google Ad Manager interstitial loaded. */
public abstract class AdManagerInterstitialAdLoadCallback extends FullScreenAd.LoadCallback<AdManagerInterstitialAd> {
}
