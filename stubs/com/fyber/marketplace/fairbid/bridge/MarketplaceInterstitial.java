// Stand-in for the exchange's ad SDK bridge: a loaded interstitial.
package com.fyber.marketplace.fairbid.bridge;

import android.app.Activity;

/** Shown once: its load's listener is told it was shown, then closed. */
public final class MarketplaceInterstitial {
    private final MarketplaceInterstitialListener listener;
    private volatile boolean shown;

    MarketplaceInterstitial(MarketplaceInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        return !shown;
    }

    /**
     * Closes at once, unlike the exchange's.
     */
    public void show(Activity activity) {
        shown = true;
        listener.onShow();
        listener.onClose();
    }

}
