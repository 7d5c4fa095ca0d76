package app.mediation

import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** The fetch failure of a Pangle ad that did not load. */
internal fun pangleLoadFailure(code: Int, message: String) =
    DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "$message ($code)"))

/** Pangle's start, as an object the adapter can be handed. */
object PangleSdkWrapper {
    // This passes straight to PAGSdk.init; the callback gets the outcome.
    fun initialize(context: Context, config: PAGConfig, callback: PAGSdk.PAGInitCallback) =
        PAGSdk.init(context, config, callback)
}

/** Pangle's interstitial load, as an object a fetcher can be handed. */
object PangleInterstitialLoader {
    fun load(slotId: String, markup: String?, listener: PAGInterstitialAdLoadListener) =
        PAGInterstitialAd.loadAd(slotId, markup, listener)
}

/** Pangle's rewarded load, as an object a fetcher can be handed. */
object PangleRewardedLoader {
    fun load(slotId: String, markup: String?, listener: PAGRewardedAdLoadListener) =
        PAGRewardedAd.loadAd(slotId, markup, listener)
}

/** Pangle's banner load, as an object a fetcher can be handed. */
object PangleBannerLoader {
    fun load(context: Context, slotId: String, markup: String?, width: Int, height: Int, listener: PAGBannerAdLoadListener) =
        PAGBannerAd.loadAd(context, slotId, markup, width, height, listener)
}

/** Tells a Pangle interstitial's fetch whether it loaded. */
internal class PangleInterstitialLoadListener(private val fetcher: PangleInterstitialAdapter) : PAGInterstitialAdLoadListener {
    override fun onAdLoaded(ad: PAGInterstitialAd) {
        // The ad is stored before the future completes, so the fetch's result can show it.
        fetcher.ad = ad
        fetcher.fetchResult.set(DisplayableFetchResult(fetcher))
    }

    override fun onError(code: Int, message: String) {
        // The code is added to the message, e.g. "timeout" with code 3 becomes "timeout (3)".
        fetcher.fetchResult.set(pangleLoadFailure(code, message))
    }
}

/** Tells a Pangle rewarded ad's display what its show does. */
internal class PangleAdInteractionListener(private val adapter: PangleRewardedAdapter) : PAGRewardedAdInteractionListener {
    override fun onAdShowed() = adapter.adDisplay.reportImpression()

    override fun onAdClicked() = adapter.adDisplay.reportAdClicked()

    /**
     * The reward carries Pangle's amount and name as given.
     */
    override fun onUserEarnedReward(item: PAGRewardItem) =
        adapter.adDisplay.reportUserRewarded(UserReward(item.rewardAmount, item.rewardName))

    override fun onAdDismissed() = adapter.adDisplay.reportAdClosed()
}

/** A Pangle banner of a slot (or of a bid's markup): loaded at its size, then shown as its view is. */
class PangleBannerAdapter(
    private val slotId: String,
    private val contextReference: ContextReference,
    private val bannerLoader: PangleBannerLoader,
) : CachedAd, PAGBannerAdLoadListener {
    /**
     * There is one display and one future per instance; load() returns that same future every
     * time.
     */
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
    private val fetchResult = SettableFuture.create<DisplayableFetchResult>()
    private var ad: PAGBannerAd? = null

    /** Loads the banner: MREC when asked, a leaderboard on a tablet, else a standard banner. */
    fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // MREC is checked first, so an MREC on a tablet is 300x250. A tablet without MREC gets
        // 728x90, and anything else gets 320x50.
        val (width, height) = when {
            fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC -> 300 to 250
            fetchOptions.isTablet -> 728 to 90
            else -> 320 to 50
        }
        // A bid's markup is passed when there is one, else null.
        bannerLoader.load(contextReference.applicationContext, slotId, fetchOptions.pmnAd?.markup, width, height, this)
        return fetchResult
    }

    override fun onAdLoaded(ad: PAGBannerAd) {
        // The interaction listener is attached before the ad is stored and the fetch completes, so
        // it is in place before the result is handed out.
        ad.setAdInteractionListener(PangleBannerListener(this))
        this.ad = ad
        fetchResult.set(DisplayableFetchResult(this))
    }

    override fun onError(code: Int, message: String) {
        fetchResult.set(pangleLoadFailure(code, message))
    }

    /**
     * This is true only once onAdLoaded has stored the ad.
     */
    override fun isAvailable(): Boolean = ad != null

    override fun show(): AdDisplay {
        Logger.debug("PangleBannerAdapter - show() called")
        val banner = ad
        // An ad not yet loaded gets NOT_READY, and the same AdDisplay is returned either way. The
        // lambda handed to the wrapper destroys the Pangle ad.
        if (banner != null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(banner.bannerView) { banner.destroy() }))
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
