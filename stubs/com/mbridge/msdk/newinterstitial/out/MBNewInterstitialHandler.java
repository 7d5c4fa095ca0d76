// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.newinterstitial.out), with the members this code calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** Loads and shows the interstitials of a unit. */
public class MBNewInterstitialHandler extends InterstitialHandler {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
    }

    public void load() {
        loadAd();
    }
}
