// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/** A rewarded ad of a slot, or of a bid's markup; its show tells the reward before the dismiss. */
public class PAGRewardedAd extends PangleAd {
    public static void loadAd(String slotId, String adMarkup, PAGRewardedAdLoadListener listener) {
        load(new PAGRewardedAd(), listener);
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void show(Activity activity) {
        PAGRewardedAdInteractionListener listener = (PAGRewardedAdInteractionListener) interactionListener;
        // Fixed reward here; Pangle's comes from the slot.
        showAd(() -> listener.onUserEarnedReward(new PAGRewardItem(1, "coins")));
    }
}
