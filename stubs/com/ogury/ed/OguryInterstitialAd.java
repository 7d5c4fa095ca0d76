// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

import android.content.Context;

/** A full-screen ad of an ad unit. */
public class OguryInterstitialAd extends FullscreenAd<OguryInterstitialAdListener> {
    public OguryInterstitialAd(Context context, String adUnitId) {
    }

    public void show() {
        show(() -> { });
    }
}
