// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** Why an ad was not cached. */
public class CacheError extends Exception {
    public CacheError(String message) {
        super(message);
    }
}
