// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The SDK's entry: its version, start, mute and request configuration. Every load fills unless a test asks for a no
 * fill; a full-screen show tells its callback, on the main thread, shown, impression, (clicked when a test asks),
 * (the reward for a rewarded ad) and dismissed.
 */
public final class MobileAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration(null, 0);

    private MobileAds() {
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(22, 6, 0);
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void disableMediationAdapterInitialization(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes at once, on the caller's thread; the SDK reports its start later.
        listener.onInitializationComplete();
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Whether this load is the no fill a test asked for. */
    static boolean noFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return noFill;
    }

    /** Whether this show is the click a test asked for. */
    static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }
}
