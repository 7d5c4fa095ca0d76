// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

/** An interstitial of a zone (load), or of a bid's markup (prepareAd). */
public class HyBidInterstitialAd {
    /** Told whether the ad loaded, then what its show does. */
    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialClick();

        void onInterstitialDismissed();
    }

    private final Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        this.listener = listener;
    }

    public HyBidInterstitialAd(Context context, String appToken, String zoneId, Listener listener) {
        this(context, zoneId, listener);
    }

    public void setMediation(boolean isMediation) {
    }

    public void setMediationVendor(String vendor) {
    }

    public void load() {
        ready = HyBid.load(listener::onInterstitialLoaded, listener::onInterstitialLoadFailed);
    }

    public void prepareAd(String adMarkup) {
        // Ignores the markup, unlike HyBid, which shows the ad from it.
        load();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        HyBid.show(listener::onInterstitialImpression, listener::onInterstitialClick, () -> { },
                listener::onInterstitialDismissed);
    }
}
