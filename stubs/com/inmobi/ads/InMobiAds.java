// Stand-in for the InMobi ad SDK (com.inmobi.ads), with the members this code calls.
package com.inmobi.ads;

import android.content.Context;

/** Starts the SDK. Its ads all fill unless a test asks for a no fill; a show is clicked when a test asks. */
public final class InMobiAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private InMobiAds() {
    }

    public static void init(Context context, String accountId) {
    }

    public static String getVersion() {
        return "10.1.2";
    }

    /** Whether the load fills; a test's no fill is used once. */
    static boolean fills() {
        boolean fills = !nextLoadNoFill;
        nextLoadNoFill = false;
        return fills;
    }

    static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }
}
