// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.newinterstitial.out), with the members this code calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** Loads the interstitial of a unit from a bid's markup, and shows it. */
public class MBBidInterstitialVideoHandler extends InterstitialHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
    }

    /**
     * Markup ignored here; Mintegral loads the bid's ad.
     */
    public void load(String markup) {
        loadAd();
    }
}
