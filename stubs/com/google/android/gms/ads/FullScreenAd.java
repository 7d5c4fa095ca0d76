// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/** What the SDK's full-screen ads share: their callback, and a show that tells it, on the main thread. */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad: shown, impression, (clicked), the reward when [rewardListener] is given, dismissed. */
    protected void show(OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        boolean clicked = MobileAds.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (clicked) {
                callback.onAdClicked();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem(1, "coins"));
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    /** Answers a load: the ad, or the no fill a test asked for. */
    protected static <A extends FullScreenAd> void load(A ad, LoadCallback<A> callback) {
        // The callback runs at once, on the caller's thread; the SDK's loads call back later, on
        // the main thread.
        if (MobileAds.noFill()) {
            callback.onAdFailedToLoad(new LoadAdError("No fill"));
        } else {
            callback.onAdLoaded(ad);
        }
    }

    /** Told whether a load gave an ad. */
    public abstract static class LoadCallback<A> {
        public void onAdLoaded(A ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
