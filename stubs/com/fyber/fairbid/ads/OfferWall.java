// Stand-in for the offer wall ad service: it keeps what it is given and tells its listener when shown; it has no offers.
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OfferWall {
    private static String userId;
    private static final Map<Class<?>, OfferWallPrivacyConsent> consents = new LinkedHashMap<>();
    private static Activity activity;
    private static String appId;
    private static OfferWallListener listener;
    private static int shows;

    private OfferWall() {
    }

    public static void setUserId(String userId) {
        OfferWall.userId = userId;
    }

    /** Keeps the latest consent of each kind. */
    public static void setConsent(OfferWallPrivacyConsent consent) {
        consents.put(consent.getClass(), consent);
    }

    public static void start(Activity activity, String appId, OfferWallListener listener) {
        OfferWall.activity = activity;
        OfferWall.appId = appId;
        OfferWall.listener = listener;
    }

    /** Shows the wall (no placement): tells the listener given at start, if started. */
    public static void show() {
        if (listener != null) {
            shows++;
            listener.onShow(null);
        }
    }

    public static String getUserId() {
        return userId;
    }

    public static List<OfferWallPrivacyConsent> getConsents() {
        return new ArrayList<>(consents.values());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getAppId() {
        return appId;
    }

    /** How many times the wall was shown. */
    public static int getShows() {
        return shows;
    }
}
