// Stand-in for the ironSource ad SDK (com.ironsource.mediationsdk), with the members this code calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The demand-only SDK: init, then load and show ads by instance id (with the markup of a bid for a programmatic one),
 * told to the listener set per ad type. Every load fills unless a test asks for a no fill; a show tells the listener,
 * on the main thread, opened, (clicked when a test asks), (rewarded for a rewarded video) and closed.
 */
public final class IronSource {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private IronSource() {
    }

    /** The ad units the SDK is started for. */
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, BANNER
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setMediationType(String mediationType) {
    }

    /**
     * Does nothing in this stub, unlike ironSource, which starts the SDK for these ad units.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        if (noFill()) {
            interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
        } else {
            loaded.add("interstitial/" + instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        }
    }

    /**
     * The bid's markup is ignored in this stub; ironSource loads the ad it describes.
     */
    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        loadISDemandOnlyInterstitial(activity, instanceId);
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return loaded.contains("interstitial/" + instanceId);
    }

    /**
     * Shows even with nothing loaded in this stub; ironSource reports a failed show instead.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        loaded.remove("interstitial/" + instanceId);
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        show(() -> listener.onInterstitialAdOpened(instanceId), () -> listener.onInterstitialAdClicked(instanceId), () -> { },
                () -> listener.onInterstitialAdClosed(instanceId));
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        if (noFill()) {
            rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
        } else {
            loaded.add("rewarded/" + instanceId);
            rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        }
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        loadISDemandOnlyRewardedVideo(activity, instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return loaded.contains("rewarded/" + instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        loaded.remove("rewarded/" + instanceId);
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        show(() -> listener.onRewardedVideoAdOpened(instanceId), () -> listener.onRewardedVideoAdClicked(instanceId),
                () -> listener.onRewardedVideoAdRewarded(instanceId), () -> listener.onRewardedVideoAdClosed(instanceId));
    }

    /**
     * The size is ignored in this stub; ironSource lays the banner out at it.
     */
    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        if (noFill()) {
            banner.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
        } else {
            banner.loaded(instanceId);
            banner.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
        }
    }

    public static void loadISDemandOnlyBannerWithAdm(Activity activity, ISDemandOnlyBannerLayout banner,
                                                     String instanceId, String adm) {
        loadISDemandOnlyBanner(activity, banner, instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
    }

    private static boolean noFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return noFill;
    }

    /** Tells a show, on the main thread: opened, (clicked when a test asks), what comes before the close, closed. */
    private static void show(Runnable opened, Runnable clicked, Runnable beforeClose, Runnable closed) {
        boolean click = nextShowClicked;
        nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            opened.run();
            if (click) {
                clicked.run();
            }
            beforeClose.run();
            closed.run();
        });
    }
}
