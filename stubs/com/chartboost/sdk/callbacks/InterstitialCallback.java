// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** The callback of an interstitial. */
public interface InterstitialCallback extends AdCallback {
}
