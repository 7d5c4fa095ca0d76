// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

import android.content.Context;

/** An opt-in (rewarded) video of an ad unit. */
public class OguryOptinVideoAd extends FullscreenAd<OguryOptinVideoAdListener> {
    public OguryOptinVideoAd(Context context, String adUnitId) {
    }

    public void show() {
        // Fixed reward here; Ogury gives the ad unit's.
        show(() -> listener.onAdRewarded(new OguryReward("reward", "1")));
    }
}
