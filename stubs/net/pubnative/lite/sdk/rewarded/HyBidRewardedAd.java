// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

/** A rewarded ad of a zone (load), or of a bid's markup (prepareAd); its show tells the reward before the close. */
public class HyBidRewardedAd {
    /** Told whether the ad loaded, then what its show does. */
    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClick();

        void onReward();

        void onRewardedClosed();
    }

    private final Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
        this.listener = listener;
    }

    public HyBidRewardedAd(Context context, String appToken, String zoneId, Listener listener) {
        this(context, zoneId, listener);
    }

    public void setMediation(boolean isMediation) {
    }

    public void setMediationVendor(String vendor) {
    }

    public void load() {
        ready = HyBid.load(listener::onRewardedLoaded, listener::onRewardedLoadFailed);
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
        HyBid.show(listener::onRewardedOpened, listener::onRewardedClick, listener::onReward, listener::onRewardedClosed);
    }
}
