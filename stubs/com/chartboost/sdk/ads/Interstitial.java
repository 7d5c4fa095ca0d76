// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.InterstitialCallback;

/** A full-screen ad of a location: cache it, then show it. */
public class Interstitial extends Ad<InterstitialCallback> {
    public Interstitial(String location, InterstitialCallback callback) {
        super(location, callback);
    }
}
