package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Makes the Amazon banner ad of each bid for a banner slot.
 *
 * @see AmazonBannerAd
 */
class AmazonBannerAdFactory(
    val bannerWidth: Int,
    val bannerHeight: Int,
    val screenUtils: ScreenUtils,
    fetchOptions: FetchOptions,
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: PricePointDecoder
) : DisplayableFetchAdapter<AmazonBannerAd>(
    fetchResultFuture,
    uiThreadExecutorService,
    contextReference,
    apsApiWrapper,
    decodePricePoint,
    FetchAdapterAction(fetchOptions)
) {
    /**
     * Each call builds a new AmazonBannerAd for the given price and bid info. It shares this
     * fetch's result future, UI executor, context, API wrapper, screen utils and banner size.
     */
    override fun createAdAdapter(price: Double, bidInfo: String): AmazonBannerAd =
        AmazonBannerAd(
            price,
            bidInfo,
            bannerWidth,
            bannerHeight,
            fetchResultFuture,
            uiThreadExecutor,
            contextReference,
            apsApiWrapper,
            screenUtils,
            AdDisplay.newBuilder().build()
        )

}
