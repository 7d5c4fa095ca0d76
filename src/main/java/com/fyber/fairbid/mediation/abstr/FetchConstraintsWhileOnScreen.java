package com.fyber.fairbid.mediation.abstr;

/** What a network can't fetch while one of its ads is on screen. */
public enum FetchConstraintsWhileOnScreen {
    /**
     * NONE puts no limit on fetching while the network's ad is on screen.
     */
    NONE, BANNER_INSTANCE
}
