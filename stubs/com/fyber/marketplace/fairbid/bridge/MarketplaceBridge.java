// Stand-in for the exchange's ad SDK bridge (com.fyber.marketplace.fairbid.bridge), with the members this code calls.
package com.fyber.marketplace.fairbid.bridge;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the ad whose markup ("ad": {"markup": ...}) an auction answer carries and tells the listener handed in; an
 * answer without markup fails. A test sets {@link #nextLoadFails} to have the next load fail.
 */
public final class MarketplaceBridge {
    /** Makes the next load fail with a no fill. */
    public static volatile boolean nextLoadFails;
    private static volatile boolean childAudience;

    private final String appId;
    private volatile boolean muted;

    private MarketplaceBridge(String appId) {
        this.appId = appId;
    }

    /**
     * The context, SDK version and logging flag are ignored and only the app id is kept, so this
     * stub never logs, whereas the real bridge turns its logging on when loggingEnabled is true.
     */
    public static MarketplaceBridge initialize(Context context, String appId, String sdkVersion, boolean loggingEnabled) {
        return new MarketplaceBridge(appId);
    }

    public static String getVersion() {
        return "8.1.0";
    }

    public static void currentAudienceIsAChild() {
        childAudience = true;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public MarketplaceAuctionParameters getAuctionParameters(String placementId) {
        return new MarketplaceAuctionParameters(appId, placementId, getVersion(), muted, childAudience);
    }

    public void loadRewardedAd(String placementId, JSONObject auctionResponseBody, Map<String, String> headers,
                               MarketplaceLoadListener<MarketplaceRewardedAd> listener) {
        String failure = failure(auctionResponseBody);
        if (failure != null) {
            listener.onLoadFailed(failure);
        } else {
            listener.onLoad(new MarketplaceRewardedAd());
        }
    }

    public void loadInterstitialAd(String placementId, JSONObject auctionResponseBody, Map<String, String> headers,
                                   MarketplaceInterstitialListener listener) {
        String failure = failure(auctionResponseBody);
        if (failure != null) {
            listener.onLoadFailed(failure);
        } else {
            listener.onLoad(new MarketplaceInterstitial(listener));
        }
    }

    public void loadBannerAd(Context context, String placementId, JSONObject auctionResponseBody,
                             Map<String, String> headers, MarketplaceLoadListener<MarketplaceBannerAd> listener) {
        String failure = failure(auctionResponseBody);
        if (failure != null) {
            listener.onLoadFailed(failure);
        } else {
            listener.onLoad(new MarketplaceBannerAd(context));
        }
    }

    private static String markup(JSONObject auctionResponseBody) {
        JSONObject ad = auctionResponseBody.optJSONObject("ad");
        return ad == null ? "" : ad.optString("markup");
    }

    private static String failure(JSONObject auctionResponseBody) {
        if (nextLoadFails) {
            nextLoadFails = false;
            return "No fill";
        }
        return markup(auctionResponseBody).isEmpty() ? "The answer has no markup" : null;
    }
}
