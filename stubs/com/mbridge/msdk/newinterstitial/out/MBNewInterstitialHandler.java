// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.newinterstitial.out), with the members this code calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeAds;

/** Loads and shows the interstitials of a unit. */
public class MBNewInterstitialHandler {
    private MBInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
    }

    public void playVideoMute(boolean muted) {
    }

    public void setListener(MBInterstitialListener listener) {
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
        MBridgeAds.show(listener::onShown, listener::onClicked, () -> { }, listener::onClosed);
    }
}
