// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

/** Told what happens to a banner view: loaded or not, clicked, and its impression. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
