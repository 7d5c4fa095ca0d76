// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.consent;

/** The user's consent. */
public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED
}
