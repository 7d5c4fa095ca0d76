/*
 * Wraps one bid-based banner. For programmatic loads, fetch fails at once with NO_FILL. Otherwise
 * it builds a DTBAdView on the UI executor and passes it the bid info. show wraps that view at the
 * pixel size of its dp dimensions and sends it down the display event stream. The fetch future is
 * passed up to AbstractBidFetcher, and fetch returns that same future.
 */
package app.mediation

import com.amazon.device.ads.DTBAdView
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

class AmazonBannerAd(
    price: Double,
    private val bidInfo: String,
    val width: Int,
    val height: Int,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val uiThreadExecutorService: ExecutorService,
    private val contextReference: ContextReference,
    private val apsApiWrapper: ApsApiWrapper,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay,
) : AbstractBidFetcher(price, fetchFuture) {
    /**
     * Assigned only inside loadAdView, which runs on the UI executor; if show reads it before that
     * task has run, Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var adView: DTBAdView

    fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Programmatic loads complete the future at once with NO_FILL. On the other path this
        // method never sets the future, so the result has to arrive later from outside fetch.
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "AmazonBannerAdapter - Amazon does not have programmatic banners."
                    )
                )
            )
        } else {
            Logger.debug("AmazonBannerAdapter - load() called")
            // The view is built on the UI executor, so fetch returns before any DTBAdView exists.
            uiThreadExecutorService.execute {
                loadAdView(
                    this
                )
            }
        }
        return fetchFuture
    }

    /** A banner is handed out only once loaded. */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        Logger.debug("AmazonBannerAdapter - show() called")
        // width and height are in dp and are converted here; for example, 320 by 50 becomes 640 by
        // 100 where dpToPx doubles values.
        val wrapper = ViewBannerWrapper(adView, screenUtils.dpToPx(width), screenUtils.dpToPx(height)) { }
        adDisplay.displayEventStream.sendEvent(DisplayResult(wrapper))
        return adDisplay
    }

    companion object {
        /**
         * The listener is bound to this ad before fetchAd is called, and the view is stored on the
         * ad only after fetchAd returns.
         */
        private fun loadAdView(amazonBannerAd: AmazonBannerAd) {
            val applicationContext = amazonBannerAd.contextReference.applicationContext
            val listener = AmazonBannerListener(amazonBannerAd)
            val adView = DTBAdView(applicationContext, listener)
            adView.fetchAd(amazonBannerAd.bidInfo)
            amazonBannerAd.adView = adView
        }
    }
}
