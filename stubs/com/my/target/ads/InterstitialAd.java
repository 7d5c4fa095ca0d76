// Stand-in for the myTarget ad SDK (com.my.target.ads), with the members this code calls.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad of a slot; its show tells the listener, on the main thread, displayed, (clicked) and dismissed. */
public class InterstitialAd {
    private InterstitialAdListener listener;

    /**
     * The slot is ignored in this stub; myTarget loads that slot's ad.
     */
    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (MyTargetAds.nextLoadNoFill) {
            MyTargetAds.nextLoadNoFill = false;
            listener.onNoFill(this);
        } else {
            listener.onLoaded(this);
        }
    }

    public void show() {
        boolean clicked = MyTargetAds.nextShowClicked;
        MyTargetAds.nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onDisplayed(this);
            if (clicked) {
                listener.onClicked(this);
            }
            listener.onDismissed(this);
        });
    }

    /** Told whether the ad loaded, and what happens when it shows. */
    public interface InterstitialAdListener {
        void onLoaded(InterstitialAd ad);

        void onNoFill(InterstitialAd ad);

        void onDisplayed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onDismissed(InterstitialAd ad);
    }
}
