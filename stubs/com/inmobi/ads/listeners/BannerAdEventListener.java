// Stand-in for the InMobi ad SDK (com.inmobi.ads.listeners), with the members this code calls.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiBanner;

/** Told whether a banner loaded, and of its impression. */
public abstract class BannerAdEventListener {
    public abstract void onAdLoaded(InMobiBanner banner);

    public abstract void onAdLoadFailed(InMobiBanner banner, String message);

    public void onAdImpression(InMobiBanner banner) {
    }
}
