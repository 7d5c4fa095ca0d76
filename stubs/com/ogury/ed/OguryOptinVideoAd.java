// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

import android.content.Context;

/** An opt-in (rewarded) video of an ad unit. */
public class OguryOptinVideoAd {
    private OguryOptinVideoAdListener listener;
    private boolean loaded;

    public OguryOptinVideoAd(Context context, String adUnitId) {
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = OguryAds.load(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        OguryAds.show(listener, () -> listener.onAdRewarded(new OguryReward("reward", "1")));
    }
}
