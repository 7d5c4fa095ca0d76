// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** Told when the SDK's start is done: error is null when it started. */
public interface StartCallback {
    void onStartCompleted(StartError error);
}
