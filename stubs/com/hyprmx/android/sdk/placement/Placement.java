// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.core.HyprMX;

/** A placement, by its name: it loads an ad and shows it. A finished show is rewarded. */
public class Placement {
    private final String name;
    private PlacementListener listener;
    private boolean adAvailable;

    public Placement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlacementListener(PlacementListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adAvailable = !HyprMX.INSTANCE.noFill();
        if (adAvailable) {
            listener.onAdAvailable(this);
        } else {
            listener.onAdNotAvailable(this);
        }
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void showAd() {
        adAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdStarted(this);
            listener.onAdRewarded(this, "coins", 1);
            listener.onAdClosed(this, true);
        });
    }
}
