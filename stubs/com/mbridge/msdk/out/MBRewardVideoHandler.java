// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.out), with the members this code calls.
package com.mbridge.msdk.out;

import android.content.Context;

/** Loads and shows the rewarded videos of a unit. */
public class MBRewardVideoHandler {
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
    }

    /**
     * Ignored in this stub; Mintegral mutes the video.
     */
    public void playVideoMute(boolean muted) {
    }

    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = MBridgeAds.fills();
        if (ready) {
            listener.onLoaded();
        } else {
            listener.onLoadFailed("No fill");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        MBridgeAds.show(listener::onShown, listener::onClicked, listener::onRewarded, listener::onClosed);
    }
}
