// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

/** Told of a click on the ad. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
