package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * A [DisplayableFetchAdapter] for the Amazon network that creates [AmazonRewardedAdapter]
 */
class AmazonRewardedAdapterFactory constructor(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        uiThreadExecutorService: ExecutorService,
        contextReference: ContextReference,
        apsApiWrapper: ApsApiWrapper,
        decodePricePoint: PricePointDecoder
) : DisplayableFetchAdapter<AmazonRewardedAdapter>(fetchResult, uiThreadExecutorService, contextReference, apsApiWrapper, decodePricePoint, AdapterResetAction.instance) {

    /**
     * Each call builds a new adapter with its own AdDisplay. price and bidInfo are passed
     * through unchanged.
     */
    override fun createAdAdapter(price: Double, bidInfo: String): AmazonRewardedAdapter {
        // All adapters from this factory share its fetchResultFuture, UI executor, context and API
        // wrapper. Only the AdDisplay is new for each bid.
        return AmazonRewardedAdapter(price, bidInfo, fetchResultFuture, uiThreadExecutor, contextReference, apsApiWrapper, AdDisplay.newBuilder().build())
    }

}
