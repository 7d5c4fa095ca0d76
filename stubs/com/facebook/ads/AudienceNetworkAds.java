// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

import android.content.Context;

/** Starts the SDK. Its ads all fill unless a test asks for a no fill; a show is clicked when a test asks. */
public final class AudienceNetworkAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private AudienceNetworkAds() {
    }

    /**
     * Empty here; Meta's starts the SDK.
     */
    public static void initialize(Context context) {
    }

    /** Tells the listener the load's outcome; true when it filled. */
    static boolean load(Ad ad, AdListener listener) {
        if (nextLoadNoFill) {
            nextLoadNoFill = false;
            listener.onLoadFailed(ad, AdError.NO_FILL);
            return false;
        }
        listener.onLoaded(ad);
        return true;
    }

    static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }
}
