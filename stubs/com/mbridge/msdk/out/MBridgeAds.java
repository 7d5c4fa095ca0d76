// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.out), with the members this code calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the SDK. Its ads all fill unless a test asks for a no fill; a show tells, on the main thread, shown,
 * (clicked when a test asks), what comes before the close, and closed.
 */
public final class MBridgeAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private MBridgeAds() {
    }

    /**
     * Does nothing in this stub, unlike Mintegral, which starts the SDK.
     */
    public static void init(Context context, String appId, String appKey) {
    }

    public static String getVersion() {
        return "16.4.1";
    }

    /** Whether the load fills; a test's no fill is used once. */
    public static boolean fills() {
        boolean fills = !nextLoadNoFill;
        nextLoadNoFill = false;
        return fills;
    }

    public static void show(Runnable shown, Runnable clicked, Runnable beforeClose, Runnable closed) {
        boolean click = nextShowClicked;
        nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            shown.run();
            if (click) {
                clicked.run();
            }
            beforeClose.run();
            closed.run();
        });
    }
}
