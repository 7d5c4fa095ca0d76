// Stand-in for the AppLovin ad SDK (com.applovin.adview), with the members this code calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * A rewarded video of a zone. Its show tells the listeners, on the main thread, displayed, playback began, (clicked),
 * played to the end, reward verified, and hidden.
 */
public class AppLovinRewardedVideo {
    private AppLovinAd ad;

    public AppLovinRewardedVideo(AppLovinSdk sdk, String zoneId) {
    }

    public void load(AppLovinAdLoadListener listener) {
        AppLovinSdk.load(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        boolean clicked = AppLovinSdk.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            if (clicked) {
                clickListener.adClicked(shown);
            }
            // Always full playback and a verified reward; the SDK tells what was watched and what
            // its server said.
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, Map.of());
            displayListener.adHidden(shown);
        });
    }
}
