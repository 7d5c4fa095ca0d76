// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/** An interstitial of a slot, or of a bid's markup. */
public class PAGInterstitialAd extends PangleAd {
    public static void loadAd(String slotId, String adMarkup, PAGInterstitialAdLoadListener listener) {
        load(new PAGInterstitialAd(), listener);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void show(Activity activity) {
        // Activity unused here, unlike Pangle's show.
        showAd(() -> { });
    }
}
