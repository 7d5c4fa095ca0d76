// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

/** Told when the ad is on screen and when it is hidden. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
