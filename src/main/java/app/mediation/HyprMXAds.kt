package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/** The HyprMX adapter's start has ended: it started when [initialized]. */
internal fun HyprMXAdapter.startFinished(initialized: Boolean) =
    if (initialized) notifyStartSucceeded()
    else notifyStartFailed(AdapterException(AdapterErrorType.UNKNOWN, "HyprMX did not start"))

/** The fetch failure of a HyprMX ad that did not load. */
internal fun hyprMXNoFill() = DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "No ad available"))

/** Ads by placement name: those loading (or loaded, waiting for their show) and those showing. */
open class CacheStore<T> {
    // A loaded ad stays in this map until it is shown. Only a no-fill answer removes it here.
    private val loading: MutableMap<String, T> = ConcurrentHashMap()
    private val showing: MutableMap<String, T> = ConcurrentHashMap()

    // This returns the live map, not a copy, so callers' puts and removes change the store itself.
    fun loadingAds(): MutableMap<String, T> = loading

    fun showingAds(): MutableMap<String, T> = showing
}

/** HyprMX's full-screen ads, by placement name. A placement has one fetch at a time. */
object AdsCacheProvider : CacheStore<HyprMXCachedInterstitialAd>()

/** A HyprMX rewarded ad: an interstitial whose finished show earns its reward. */
class RewardedFetch(
    hyprMXWrapper: HyprMXWrapper,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    placementName: String,
    uiThreadExecutorService: ExecutorService,
    adDisplay: AdDisplay,
) : HyprMXCachedInterstitialAd(hyprMXWrapper, fetchFuture, placementName, uiThreadExecutorService, adDisplay)

/** Passes the news of each placement to its ad: the loading one's load, the showing one's show. */
object PlacementListeners : PlacementListener {
    /**
     * The ad stays under the loading map, because a loaded ad waits there until its show.
     */
    override fun onAdAvailable(placement: Placement) {
        AdsCacheProvider.loadingAds()[placement.name]?.let { it.fetchFuture.set(DisplayableFetchResult(it)) }
    }

    /**
     * Removing the ad frees the placement for its next fetch. A placement with no loading ad is
     * ignored.
     */
    override fun onAdNotAvailable(placement: Placement) {
        AdsCacheProvider.loadingAds().remove(placement.name)?.fetchFuture?.set(hyprMXNoFill())
    }

    /**
     * Only an ad already in the showing map reports the impression.
     */
    override fun onAdStarted(placement: Placement) {
        AdsCacheProvider.showingAds()[placement.name]?.adDisplay?.reportImpression()
    }

    /** Only a rewarded placement's ad earns the reward. */
    override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
        (AdsCacheProvider.showingAds()[placement.name] as? RewardedFetch)?.adDisplay
            ?.reportUserRewarded(UserReward(rewardValue, rewardName))
    }

    /**
     * After this removal, later news of the placement finds no showing ad, so nothing more is
     * reported for this show.
     */
    override fun onAdClosed(placement: Placement, finished: Boolean) {
        AdsCacheProvider.showingAds().remove(placement.name)?.adDisplay?.reportAdClosed()
    }
}

/** HyprMX's banners, by placement name, while they load: the store lets go of one once its load has answered. */
object HyprMXStore {
    /**
     * The listener removes an entry on either load answer. A loaded banner lives on in its
     * listener.
     */
    val banners: MutableMap<String, HyprMxCachedBannerAd> = ConcurrentHashMap()
}

/** Passes the news of a banner view to the banner of its placement that loads it, which it keeps once loaded. */
class HyprMXCachedBannerListener : HyprMXBannerListener {
    /**
     * This is set only by a successful load. Clicks and impressions before that, or after a failed
     * load, report nothing.
     */
    private var banner: HyprMxCachedBannerAd? = null

    override fun onAdLoaded(view: HyprMXBannerView) {
        // Taking the banner out of the store frees the placement, while this listener keeps the
        // loaded banner for its later events.
        banner = HyprMXStore.banners.remove(view.placementName)?.also { it.fetchFuture.set(DisplayableFetchResult(it)) }
    }

    override fun onAdFailedToLoad(view: HyprMXBannerView) {
        // A failed banner is dropped, and banner stays null.
        HyprMXStore.banners.remove(view.placementName)?.fetchFuture?.set(hyprMXNoFill())
    }

    override fun onAdClicked(view: HyprMXBannerView) {
        banner?.adDisplay?.reportAdClicked()
    }

    override fun onAdImpression(view: HyprMXBannerView) {
        // A banner's impression goes through the displayed listener rather than through
        // reportImpression.
        banner?.adDisplay?.adDisplayedListener?.set(true)
    }
}

/** A HyprMX banner of a placement: a leaderboard on a tablet, else a standard banner; shown as its view is. */
class HyprMxCachedBannerAd(
    private val hyprMXWrapper: HyprMXWrapper,
    private val activity: Activity,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val placementName: String,
    private val uiThreadExecutorService: ExecutorService,
    store: HyprMXStore,
    private val screenUtils: ScreenUtils,
    private val bannerListener: HyprMXBannerListener,
    val adDisplay: AdDisplay,
) : CachedAd {
    /**
     * The size is fixed at construction. show() converts its dp width and height to pixels for the
     * wrapper.
     */
    private val size = if (screenUtils.isTablet) HyprMXBannerSize.LEADERBOARD else HyprMXBannerSize.BANNER
    private var view: HyprMXBannerView? = null

    /** Loads the banner on the UI thread; [fetchFuture] tells whether it loaded. */
    fun start() = uiThreadExecutorService.execute {
        val bannerView = HyprMXBannerView(activity, placementName, size)
        view = bannerView
        bannerView.setListener(bannerListener)
        bannerView.loadAd()
    }

    /**
     * This is true once start() has built the view on the UI thread.
     */
    override fun isAvailable(): Boolean = view != null

    override fun show(): AdDisplay {
        Logger.debug("HyprMXCachedBannerAd - show() called")
        val bannerView = view
        if (bannerView != null) {
            // Destroying the wrapper destroys the HyprMX view.
            val wrapper = ViewBannerWrapper(bannerView, screenUtils.dpToPx(size.width), screenUtils.dpToPx(size.height)) {
                bannerView.destroy()
            }
            adDisplay.displayEventStream.sendEvent(DisplayResult(wrapper))
        } else {
            // Until start() has run on the UI thread, there is no view to show.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
