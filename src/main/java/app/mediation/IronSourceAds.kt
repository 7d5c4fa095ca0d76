/*
 * Adapts ironSource's demand-only interstitials, rewarded videos and banners, each loaded either
 * by instance id or from a bid's markup. The SDK reports full-screen events by instance id to one
 * listener per ad type. So on load each IronSourceCachedAd puts itself in that listener's ads map,
 * and the listener passes load results to the ad's fetch future and display events to its
 * AdDisplay. Banners instead get their own listener on the layout that each load creates. Every
 * load first needs a foreground activity and otherwise fails at once with INTERNAL.
 */
package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/** The fetch failure of an ironSource ad that did not load. */
internal fun ironSourceLoadFailure(error: IronSourceError) =
    DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "${error.errorMessage} (${error.errorCode})"))

/**
 * An ironSource full-screen ad of an instance. The SDK tells one listener per ad type what happens to every instance,
 * so a load registers the ad with [ads] (its ad type's listener's) for the listener to pass on its instance's news.
 */
abstract class IronSourceCachedAd(
    val instanceId: String,
    protected val contextReference: ContextReference,
    private val ads: MutableMap<String, IronSourceCachedAd>,
    val metadataProvider: MetadataProvider,
    val adDisplay: AdDisplay,
) : CachedAd {
    // The future of the latest load; news that arrives before any load finds null and is dropped.
    private var fetchResult: SettableFuture<DisplayableFetchResult>? = null

    /** Loads the instance's ad, or the ad of the bid's markup; [fetchResult] tells whether it loaded. */
    fun load(fetchResult: SettableFuture<DisplayableFetchResult>, pmnAd: PMNAd?) {
        // Stored before the ad is registered and loading starts, so a callback that comes during
        // loadAd already finds the future.
        this.fetchResult = fetchResult
        // Replaces any earlier ad with the same instance id, which from then on gets none of the
        // listener's news.
        ads[instanceId] = this
        val activity = contextReference.foregroundActivity
        // With no activity the SDK is never called and the fetch fails with INTERNAL.
        if (activity == null) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity found.")))
        } else {
            // A null markup loads by instance id alone; a bid's markup loads that exact ad.
            loadAd(activity, pmnAd?.markup)
        }
    }

    protected abstract fun loadAd(activity: Activity, markup: String?)

    protected abstract fun isReady(): Boolean

    protected abstract fun showAd()

    // Called by the ad type's listener when the SDK reports that this instance has loaded.
    fun onLoaded() {
        fetchResult?.set(DisplayableFetchResult(this))
    }

    fun onLoadFailed(error: IronSourceError) {
        fetchResult?.set(ironSourceLoadFailure(error))
    }

    // Asks the SDK about this instance id, so the answer follows the SDK's state rather than this
    // object's.
    override fun isAvailable(): Boolean = isReady()

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedAd ($instanceId) - show() called")
        // When the ad is ready, the show's events come through the listener into adDisplay;
        // otherwise NOT_READY is sent. The same adDisplay is returned in both cases.
        if (isReady()) {
            showAd()
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}

/** Passes the SDK's interstitial news to the ad of its instance. */
class IronSourceInterstitialListener : ISDemandOnlyInterstitialListener {
    /**
     * A concurrent map, so loads that register ads and SDK callbacks that look them up need no
     * shared lock.
     */
    val ads: MutableMap<String, IronSourceCachedAd> = ConcurrentHashMap()

    override fun onInterstitialAdReady(instanceId: String) {
        // News for an instance with no registered ad is ignored.
        ads[instanceId]?.onLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        ads[instanceId]?.onLoadFailed(error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        // Opening the ad is reported as its impression.
        ads[instanceId]?.adDisplay?.reportImpression()
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        ads[instanceId]?.adDisplay?.reportAdClicked()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        ads[instanceId]?.adDisplay?.reportAdClosed()
    }
}

/** Passes the SDK's rewarded video news to the ad of its instance. */
class IronSourceRewardedListener : ISDemandOnlyRewardedVideoListener {
    val ads: MutableMap<String, IronSourceCachedAd> = ConcurrentHashMap()

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        ads[instanceId]?.onLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        ads[instanceId]?.onLoadFailed(error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        ads[instanceId]?.adDisplay?.reportImpression()
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        ads[instanceId]?.adDisplay?.reportAdClicked()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        // The reward is recorded by completing the display's reward future with true.
        ads[instanceId]?.adDisplay?.rewardListener?.set(true)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        ads[instanceId]?.adDisplay?.reportAdClosed()
    }
}

/** An ironSource interstitial of an instance. */
class IronSourceCachedInterstitialAd(
    instanceId: String,
    contextReference: ContextReference,
    listener: IronSourceInterstitialListener,
    metadataProvider: MetadataProvider,
    adDisplay: AdDisplay,
) : IronSourceCachedAd(instanceId, contextReference, listener.ads, metadataProvider, adDisplay) {
    /**
     * Picks the plain load or the bid load by whether markup came with the fetch.
     */
    override fun loadAd(activity: Activity, markup: String?) =
        if (markup == null) IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
        else IronSource.loadISDemandOnlyInterstitialWithAdm(activity, instanceId, markup)

    override fun isReady(): Boolean = IronSource.isISDemandOnlyInterstitialReady(instanceId)

    override fun showAd() = IronSource.showISDemandOnlyInterstitial(instanceId)
}

/** An ironSource rewarded video of an instance. */
class IronSourceCachedRewardedAd(
    instanceId: String,
    contextReference: ContextReference,
    listener: IronSourceRewardedListener,
    metadataProvider: MetadataProvider,
    adDisplay: AdDisplay,
) : IronSourceCachedAd(instanceId, contextReference, listener.ads, metadataProvider, adDisplay) {
    override fun loadAd(activity: Activity, markup: String?) =
        if (markup == null) IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
        else IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, instanceId, markup)

    override fun isReady(): Boolean = IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    override fun showAd() = IronSource.showISDemandOnlyRewardedVideo(instanceId)
}

/** An ironSource banner of an instance: a leaderboard on a tablet, else a standard banner; shown as its view is. */
class IronSourceCachedBannerAd(
    private val instanceId: String,
    private val contextReference: ContextReference,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay,
) : CachedAd {
    /**
     * Set once a load with an activity creates its layout, before the SDK reports the result;
     * isAvailable and show depend only on this.
     */
    private var banner: ISDemandOnlyBannerLayout? = null
    /**
     * Chosen once per ad: LEADERBOARD when the screen counts as a tablet, BANNER otherwise.
     */
    private val size = if (screenUtils.isTablet) ISBannerSize.LEADERBOARD else ISBannerSize.BANNER

    /** Loads the instance's banner, or the banner of the bid's markup; [fetchResult] tells whether it loaded. */
    fun load(fetchResult: SettableFuture<DisplayableFetchResult>, pmnAd: PMNAd?) {
        val activity = contextReference.foregroundActivity
        if (activity == null) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity found.")))
            // Returns before any layout exists, so banner stays null and the ad reports itself
            // unavailable.
            return
        }
        val layout = IronSource.createBannerForDemandOnly(activity, size)
        // The listener is attached before loading, so the load's outcome reaches this fetch's
        // future.
        layout.bannerDemandOnlyListener = DemandOnlyBannerListener(this, fetchResult)
        banner = layout
        val markup = pmnAd?.markup
        if (markup == null) {
            IronSource.loadISDemandOnlyBanner(activity, layout, instanceId)
        } else {
            IronSource.loadISDemandOnlyBannerWithAdm(activity, layout, instanceId, markup)
        }
    }

    override fun isAvailable(): Boolean = banner != null

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedBannerAd ($instanceId) - show() called")
        val layout = banner
        if (layout != null) {
            // The wrapper gets the banner's dp width and height converted to pixels, and
            // destroying the wrapper destroys this instance's demand-only banner.
            val wrapper = ViewBannerWrapper(layout, screenUtils.dpToPx(size.width), screenUtils.dpToPx(size.height)) {
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }
            adDisplay.displayEventStream.sendEvent(DisplayResult(wrapper))
        } else {
            // No layout was ever created, so the display is told NOT_READY instead.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
