// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** Told whether an ad of the location was cached, and what happens when it shows. */
public interface AdCallback {
    /** error is null when the ad was cached. */
    void onAdCached(String location, CacheError error);

    void onAdShown(String location);

    void onAdClicked(String location);

    void onAdDismissed(String location);
}
