// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

/** The banner sizes. */
public enum OguryBannerAdSize {
    SMALL_BANNER_320x50
}
