// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.privacy.model.DataUseConsent;

/** The SDK's entry: start with the app's id and signature, the user's data-use consents, logging. */
public final class Chartboost {
    /** Set by a test: the next cache answers with a no fill. */
    public static volatile boolean nextCacheNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "9.3.1";
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        // Always succeeds at once; Chartboost checks the id and signature.
        callback.onStartCompleted(null);
    }

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
    }

    public static void clearDataUseConsent(Context context, String privacyStandard) {
    }

    public static void setLoggingLevel(LoggingLevel level) {
    }
}
