// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** The callback of a rewarded ad: also told the reward earned. */
public interface RewardedCallback extends AdCallback {
    void onRewardEarned(String location, int reward);
}
