// Stand-in for the InMobi ad SDK (com.inmobi.ads), with the members this code calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

/**
 * A full-screen ad of a placement, loaded from a bid's markup. Its show tells the listener, on the main thread,
 * displayed, (clicked), rewarded and dismissed.
 */
public class InMobiInterstitial {
    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] markup) {
        // The listener is told at once here; InMobi's load answers later.
        ready = InMobiAds.fills();
        if (ready) {
            listener.onAdLoaded(this);
        } else {
            listener.onAdLoadFailed(this, "No fill");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        boolean clicked = InMobiAds.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(this);
            if (clicked) {
                listener.onAdClicked(this);
            }
            listener.onRewarded(this);
            listener.onAdDismissed(this);
        });
    }
}
