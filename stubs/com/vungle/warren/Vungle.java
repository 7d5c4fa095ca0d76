// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: init, then load ads by placement id (with a bid markup for a programmatic ad) and play them.
 * Every load succeeds unless a test asks for a failure; a play tells its callback, on the main thread, shown, rewarded
 * and closed.
 */
public final class Vungle {
    /** Set by a test: the next load fails. */
    public static volatile boolean nextLoadFails;
    /** Set by a test: the next play is clicked once shown. */
    public static volatile boolean nextPlayClicked;

    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile Context context;
    /** The GDPR consent and the CCPA status set last. */
    public static volatile Consent consent;
    public static volatile Consent ccpaStatus;

    private Vungle() {
    }

    /** The user's consent. */
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    public static void init(String appId, Context appContext, InitCallback callback, VungleSettings settings) {
        context = appContext;
        // Succeeds at once on the calling thread whatever the app id, while Vungle's starts
        // asynchronously and may call onError.
        callback.onSuccess();
    }

    public static void updateUserCoppaStatus(boolean isChild) {
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
        Vungle.consent = consent;
    }

    public static void updateCCPAStatus(Consent consent) {
        ccpaStatus = consent;
    }

    public static String getAvailableBidTokens(Context context) {
        // A fixed token in this stub, while Vungle's is made by the SDK.
        return "vungle-bid-token";
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, null, null, callback);
    }

    public static void loadAd(String placementId, String adMarkup, AdConfig config, LoadAdCallback callback) {
        if (nextLoadFails) {
            nextLoadFails = false;
            callback.onAdLoadFailed(placementId, new VungleException(1, "No fill"));
            return;
        }
        loaded.add(key(placementId, adMarkup));
        callback.onAdLoaded(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(key(placementId, null));
    }

    public static boolean canPlayAd(String placementId, String adMarkup) {
        return loaded.contains(key(placementId, adMarkup));
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        playAd(placementId, null, config, callback);
    }

    public static void playAd(String placementId, String adMarkup, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(key(placementId, adMarkup))) {
            callback.onAdShowFailed(placementId, new VungleException(2, "Not loaded"));
            return;
        }
        boolean clicked = nextPlayClicked;
        nextPlayClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShown(placementId);
            if (clicked) {
                callback.onAdClicked(placementId);
            }
            callback.onAdRewarded(placementId);
            callback.onAdClosed(placementId);
        });
    }

    /** The view of a loaded banner, or null when none is loaded; its callback is told when it is shown and clicked. */
    public static VungleBanner getBanner(String placementId, String adMarkup, BannerAdConfig config, PlayAdCallback callback) {
        return loaded.remove(key(placementId, adMarkup)) ? new VungleBanner(context, placementId, callback) : null;
    }

    private static String key(String placementId, String adMarkup) {
        return adMarkup == null ? placementId : placementId + "/" + adMarkup;
    }
}
