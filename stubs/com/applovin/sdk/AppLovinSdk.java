// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * The started SDK, which loads the ads of a zone. Its ads all fill unless a test asks for a no fill; a show is clicked
 * when a test asks.
 */
public final class AppLovinSdk {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private AppLovinSdk() {
    }

    public static AppLovinSdk start(String sdkKey, Context context) {
        return new AppLovinSdk();
    }

    public static String getVersion() {
        return "11.4.0";
    }

    /** Tells the listener the load's outcome: an ad of the zone, or the no-fill code. */
    public static void load(AppLovinAdLoadListener listener) {
        // Answers within the call; the SDK answers after its request.
        if (nextLoadNoFill) {
            nextLoadNoFill = false;
            listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        } else {
            listener.adReceived(new AppLovinAd() { });
        }
    }

    public static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }

    public void loadAd(String zoneId, AppLovinAdLoadListener listener) {
        load(listener);
    }
}
