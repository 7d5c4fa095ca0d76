// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

import android.os.Handler;
import android.os.Looper;

/**
 * How the stand-in's ads load and show: all fill unless a test asks for a no fill; a show tells its listener, on the
 * main thread, displayed, (clicked when a test asks), what comes before the close, and closed.
 */
public final class OguryAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private OguryAds() {
    }

    static boolean load(OguryAdListener listener) {
        if (nextLoadNoFill) {
            nextLoadNoFill = false;
            listener.onAdError(new OguryError("No fill"));
            return false;
        }
        listener.onAdLoaded();
        return true;
    }

    static void show(OguryAdListener listener, Runnable beforeClose) {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed();
            if (clicked) {
                listener.onAdClicked();
            }
            beforeClose.run();
            listener.onAdClosed();
        });
    }
}
