// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenAd;

/** Told whether an interstitial ad loaded. */
public abstract class InterstitialAdLoadCallback extends FullScreenAd.LoadCallback<InterstitialAd> {
}
