// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

import java.util.Map;

/** Told whether the reward of a rewarded ad was verified. */
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);
}
