package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import com.fyber.marketplace.fairbid.bridge.MarketplaceLoadListener
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerAd as LoadedBanner

/**
 * The exchange's banner: loaded on the UI thread from the auction answer's markup into a container view; its wrapper
 * is what the banner is shown by, and its display events reach [adDisplay].
 */
internal class MarketplaceBannerAd(
    private val contextReference: ContextReference,
    private val uiThreadExecutorService: ExecutorService,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay
) : CachedAdBase() {

    /**
     * This is written on the UI thread by the load and read by isAvailable and show from other
     * threads, hence volatile.
     */
    @Volatile
    var bannerWrapper: MarketplaceBannerWrapper? = null

    override fun load(fetchResult: SettableFuture<DisplayableFetchResult>, auctionResponseBody: JSONObject, headers: Map<String, String>) {
        // The load runs on the UI thread because a successful answer builds the container view.
        uiThreadExecutorService.execute {
            val context = contextReference.applicationContext
            marketplaceBridge.loadBannerAd(context, placementId, auctionResponseBody, headers, object : MarketplaceLoadListener<LoadedBanner> {
                override fun onLoad(ad: LoadedBanner) {
                    val wrapper = MarketplaceBannerWrapper(ad, BannerContainerView(context).apply { addView(ad.view) })
                    // The display listener is set before the wrapper is published, so the wrapper
                    // is never seen without it.
                    ad.setDisplayListener(CachedBannerListener(this@MarketplaceBannerAd, wrapper))
                    // The wrapper is set before the fetch succeeds, so anyone acting on the result
                    // finds the ad available.
                    bannerWrapper = wrapper
                    fetchResult.set(DisplayableFetchResult(this@MarketplaceBannerAd))
                }

                override fun onLoadFailed(message: String) {
                    // A failed load leaves bannerWrapper null, so the ad stays unavailable.
                    fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
                }
            })
        }
    }

    override fun isAvailable() = bannerWrapper != null

    /** The display is handed [bannerWrapper] to put on screen; the banner's own events come as it is attached. */
    override fun show(): AdDisplay = adDisplay.also { display -> bannerWrapper?.let { display.displayEventStream.sendEvent(DisplayResult(it)) } }
}
