// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

/** The kinds of ads a query can be made for. */
public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED
}
