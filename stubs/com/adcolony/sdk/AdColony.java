// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/** The SDK's entry: configure, then request ads by zone id; every request fills unless a test asks for a no fill. */
public final class AdColony {
    /** Set by a test: the next request answers with a no fill. */
    public static volatile boolean nextRequestNotFilled;
    /** Set by a test: the next show is clicked once shown. */
    public static volatile boolean nextShowClicked;

    static volatile AdColonyRewardListener rewardListener;
    private static volatile AdColonyAppOptions appOptions;
    private static volatile Context context;

    private AdColony() {
    }

    public static String getSDKVersion() {
        return "4.8.0";
    }

    /**
     * The appId is ignored here, while the real SDK uses it to identify the app.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        return configure((Context) activity, options);
    }

    public static boolean configure(Application application, AdColonyAppOptions options, String appId) {
        return configure((Context) application, options);
    }

    private static boolean configure(Context ctx, AdColonyAppOptions options) {
        context = ctx;
        appOptions = options;
        return true;
    }

    public static String collectSignals() {
        return "adcolony-signals";
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /**
     * This answers before returning, while the real SDK answers later.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (notFilled()) {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        } else {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        }
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size,
                                        AdColonyAdOptions options) {
        if (notFilled()) {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        } else {
            listener.onRequestFilled(new AdColonyAdView(context, size, listener));
        }
        return true;
    }

    private static boolean notFilled() {
        boolean notFilled = nextRequestNotFilled;
        nextRequestNotFilled = false;
        return notFilled;
    }
}
