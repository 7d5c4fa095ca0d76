// Stand-in for the InMobi ad SDK (com.inmobi.ads.listeners), with the members this code calls.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiInterstitial;

/** Told whether a full-screen ad loaded and what happens when it shows; the reward is left alone by default. */
public abstract class InterstitialAdEventListener {
    public abstract void onAdLoaded(InMobiInterstitial ad);

    public abstract void onAdLoadFailed(InMobiInterstitial ad, String message);

    public abstract void onAdDisplayed(InMobiInterstitial ad);

    public abstract void onAdClicked(InMobiInterstitial ad);

    public void onRewarded(InMobiInterstitial ad) {
    }

    public abstract void onAdDismissed(InMobiInterstitial ad);
}
