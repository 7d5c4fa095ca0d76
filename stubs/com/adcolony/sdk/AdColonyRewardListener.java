// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

/** Told the reward of a rewarded ad shown. */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
