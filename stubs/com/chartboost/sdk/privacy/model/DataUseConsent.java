// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.privacy.model;

/** A data-use consent under one privacy standard. */
public abstract class DataUseConsent {
}
