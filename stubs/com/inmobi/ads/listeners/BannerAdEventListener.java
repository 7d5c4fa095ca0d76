// Stand-in for the InMobi ad SDK (com.inmobi.ads.listeners), with the members this code calls.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiBanner;

/** Told whether a banner loaded. */
public abstract class BannerAdEventListener {
    public abstract void onAdLoaded(InMobiBanner banner);

    public abstract void onAdLoadFailed(InMobiBanner banner, String message);
}
