// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.RewardedCallback;

/** A rewarded ad of a location: cache it, then show it; its show also tells the reward earned. */
public class Rewarded extends Ad<RewardedCallback> {
    public Rewarded(String location, RewardedCallback callback) {
        super(location, callback);
    }

    @Override
    void beforeDismiss() {
        callback.onRewardEarned(location, 1);
    }
}
