package com.fyber.fairbid.ads;

/** The kinds of placement, as the host's impression data name them. */
public enum PlacementType {
    INTERSTITIAL, REWARDED, BANNER
}
