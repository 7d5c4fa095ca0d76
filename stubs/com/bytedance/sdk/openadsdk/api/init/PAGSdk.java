// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

/** The SDK's entry: its version, start and bidding token. */
public final class PAGSdk {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private PAGSdk() {
    }

    /** Told whether the SDK started. */
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    /**
     * Always succeeds at once; the SDK may call fail instead.
     */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        callback.success();
    }

    public static String getSDKVersion() {
        return "5.5.0.0";
    }

    public static String getBiddingToken() {
        return "pangle-bidding-token";
    }

    public static boolean noFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return noFill;
    }

    public static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }
}
