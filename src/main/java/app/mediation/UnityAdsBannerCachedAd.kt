/*
 * Loads one Unity Ads banner for a placement and later hands it out for display. load needs a
 * foreground activity, builds the BannerView on the UI executor, and the attached listener
 * completes the fetch future. show sends either a display wrapping the banner or NOT_READY through
 * the ad display's event stream, and it returns that same AdDisplay.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.concurrent.ExecutorService

/**
 * [BaseAdAdapter] implementation for integrated UnityAds Banners
 */
internal class UnityAdsBannerCachedAd(
        private val placementId: String,
        private val screenUtils: ScreenUtils,
        private val contextReference: ContextReference,
        private val uiThreadExecutorService: ExecutorService,
        val adDisplay: AdDisplay
) : BaseAdAdapter() {

    /**
     * Assigned when load builds the view on the UI thread; it stays null until then.
     */
    private var bannerView: BannerView? = null

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("UnityAdsBannerCachedAd - load() called")

        // Without a foreground activity the future fails at once with INTERNAL and "No activity",
        // and no view is built.
        contextReference.foregroundActivity?.also { activity ->
            uiThreadExecutorService.execute {
                // Tablets get a leaderboard, phones a standard banner
                bannerView = BannerView(
                        activity,
                        placementId,
                        if (screenUtils.isTablet) UnityBannerSize(728, 90) else UnityBannerSize(320, 50)
                ).apply {
                    // The listener gets the same future and this ad so that it can report the load
                    // result.
                    listener = UnityBannerListener(fetchResult, this@UnityAdsBannerCachedAd)
                    load()
                }
            }
        } ?: run {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No activity")))
        }
    }

    /**
     * True as soon as the view has been created, which happens before the load result arrives.
     */
    override fun isAvailable(): Boolean = bannerView != null

    override fun show(): AdDisplay {
        Logger.debug("UnityAdsBannerCachedAd - show() called")

        // When no view exists yet, NOT_READY is sent instead of a display.
        adDisplay.let {
            bannerView?.also { banner ->
                it.displayEventStream.sendEvent(DisplayResult(UnityBannerDisplay(banner, screenUtils)))
            } ?: run {
                it.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }

        return adDisplay
    }
}
