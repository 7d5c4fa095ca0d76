// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** How an ad plays: muted or not. */
public class AdConfig {
    /** The banner sizes. */
    public enum AdSize {
        BANNER, BANNER_LEADERBOARD
    }

    /**
     * Does nothing in this stub, while Vungle's keeps the muted flag for the ad's play.
     */
    public void setMuted(boolean muted) {
    }
}
