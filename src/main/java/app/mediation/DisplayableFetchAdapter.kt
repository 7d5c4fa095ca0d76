/*
 * Turns a price-point callback into either an ad load or a failed fetch. onPricePoint decodes the
 * encoded price with the injected decoder. A result of -1.0 completes fetchResultFuture with a
 * CONFIGURATION_ERROR failure. Any other value goes to the subclass's createAdAdapter together
 * with the bid info, and the adapter it builds is passed to loadMethod.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

abstract class DisplayableFetchAdapter<AdAdapter>(
    protected val fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    protected val uiThreadExecutor: ExecutorService,
    protected val contextReference: ContextReference,
    protected val apsApiWrapper: ApsApiWrapper,
    private val decodePricePoint: PricePointDecoder,
    protected val loadMethod: (AdAdapter) -> Unit,
) :
    PricePointListener {

    override fun onPricePoint(bidInfo: String, encodedPricePoint: String) {
        val decodedPrice = decodePricePoint(encodedPricePoint)
        // -1.0 is the decoder's marker for a price point it cannot read, so only that exact value
        // takes the failure branch.
        if (decodedPrice != -1.0) {
            loadMethod.invoke(createAdAdapter(decodedPrice, bidInfo))
        } else {
            fetchResultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "unknown price point")))
        }
    }

    /**
     * Subclasses build the network-specific ad object for the decoded price; whatever they return
     * is handed straight to loadMethod.
     */
    protected abstract fun createAdAdapter(price: Double, bidInfo: String): AdAdapter
}
