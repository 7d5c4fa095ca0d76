// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.privacy.model;

/** Whether the user is a child under COPPA. */
public class COPPA extends DataUseConsent {
    public COPPA(boolean isChildDirected) {
    }
}
