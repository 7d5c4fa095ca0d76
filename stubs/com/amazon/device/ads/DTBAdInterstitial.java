// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad (interstitial or rewarded video) that loads the ad of a bid. */
public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Answers within the call; the SDK answers after the ad loads.
     */
    public void fetchAd(String bidInfo) {
        if (AdRegistration.fetchFails()) {
            listener.onAdFailed(null);
        } else {
            listener.onAdLoaded(null);
        }
    }

    public void show() {
        boolean clicked = AdRegistration.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdOpen(null);
            listener.onImpressionFired(null);
            if (clicked) {
                listener.onAdClicked(null);
            }
            listener.onVideoCompleted(null);
            listener.onAdClosed(null);
        });
    }
}
