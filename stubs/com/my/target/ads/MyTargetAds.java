// Stand-in for the myTarget ad SDK (com.my.target.ads), with the members this code calls.
package com.my.target.ads;

import android.content.Context;

/** Starts the SDK. Its ads all fill unless a test asks for a no fill; a show is clicked when a test asks. */
public final class MyTargetAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private MyTargetAds() {
    }

    /**
     * Empty here; myTarget's init starts the SDK.
     */
    public static void init(Context context) {
    }

    public static String getVersion() {
        return "5.16.5";
    }
}
