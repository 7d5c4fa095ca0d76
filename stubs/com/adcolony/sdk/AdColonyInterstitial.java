// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * A filled full-screen ad; its show tells the listener, on the main thread, it opened, its reward (when a reward
 * listener is set) and its close.
 */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return shown;
    }

    /** The reward listener set for this show is used once. */
    public boolean show() {
        shown = true;
        AdColonyRewardListener rewardListener = AdColony.rewardListener;
        AdColony.rewardListener = null;
        boolean clicked = AdColony.nextShowClicked;
        AdColony.nextShowClicked = false;
        // No screen opens, whereas the real SDK starts a full-screen activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            if (clicked) {
                listener.onClicked(this);
            }
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(1, "reward"));
            }
            listener.onClosed(this);
        });
        return true;
    }
}
