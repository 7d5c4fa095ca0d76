// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

/** What the full-screen ads share: their listener, a load told to it, and a show that tells it what the ad does. */
abstract class FullscreenAd<L extends OguryAdListener> {
    L listener;
    private boolean loaded;

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = OguryAds.load(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    void show(Runnable beforeClose) {
        loaded = false;
        OguryAds.show(listener, beforeClose);
    }
}
