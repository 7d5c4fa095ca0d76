// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.privacy.model;

/** The user's CCPA choice on the sale of their data. */
public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT {
        OPT_OUT_SALE, OPT_IN_SALE
    }

    public CCPA(CCPA_CONSENT consent) {
    }
}
