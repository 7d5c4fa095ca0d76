// Stand-in for the exchange's ad SDK bridge: a loaded rewarded ad.
package com.fyber.marketplace.fairbid.bridge;

import android.app.Activity;

/** Shown once: shown, rewarded, then closed. */
public final class MarketplaceRewardedAd {
    private volatile boolean shown;

    public boolean isAvailable() {
        return !shown;
    }

    public void show(Activity activity, MarketplaceDisplayListener listener) {
        shown = true;
        listener.onShow();
        listener.onReward();
        listener.onClose();
    }

}
