// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.newinterstitial.out), with the members this code calls.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeAds;

/** What the interstitial handlers share: their listener, a load told to it, and a show that tells it what the ad does. */
abstract class InterstitialHandler {
    private MBInterstitialListener listener;
    private boolean ready;

    /**
     * Ignored in this stub; Mintegral mutes the video.
     */
    public void playVideoMute(boolean muted) {
    }

    public void setListener(MBInterstitialListener listener) {
        this.listener = listener;
    }

    void loadAd() {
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
