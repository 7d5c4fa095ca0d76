/*
 * Builds Amazon interstitial adapters. The constructor passes the shared fetch future, UI
 * executor, context, API wrapper and price decoder to BaseCachedAdFetcher, together with
 * AdapterResetAction.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import java.util.concurrent.ExecutorService

class AmazonInterstitialAdapterFactory : BaseCachedAdFetcher {
    constructor(
        fetchResultFuture: SettableFuture<DisplayableFetchResult>,
        uiThreadExecutorService: ExecutorService,
        contextReference: ContextReference,
        apsApiWrapper: ApsApiWrapper,
        decodePricePoint: PricePointDecoder
    ) : super(fetchResultFuture, uiThreadExecutorService, contextReference, apsApiWrapper, decodePricePoint, AdapterResetAction)

    /**
     * Each call pairs the decoded price and bid string with the base class's shared objects and a
     * new AdDisplay of its own.
     */
    override fun createAdAdapter(decodedAmazonPrice: Double, bidInfo: String): AmazonInterstitialAdapter {
        return AmazonInterstitialAdapter(
            decodedAmazonPrice, bidInfo, fetchResultFuture, uiThreadExecutor, contextReference, apsApiWrapper,
            AdDisplay.newBuilder().build()
        )
    }
}
