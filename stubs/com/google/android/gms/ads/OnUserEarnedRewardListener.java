// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told the reward a rewarded ad's user earned. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
