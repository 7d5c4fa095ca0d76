// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

/** Told the outcome of a load: the ad, or the code of why there is none. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
