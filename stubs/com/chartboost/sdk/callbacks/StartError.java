// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.callbacks;

/** Why the SDK did not start. */
public class StartError extends Exception {
    public StartError(String message) {
        super(message);
    }
}
