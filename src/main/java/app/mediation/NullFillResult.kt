/*
 * An inert FillResult that always reports REQUESTING and is never ready. It has no price, ad or
 * load result, and it ignores listeners and cancel.
 */
package app.mediation

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

class NullFillResult : FillResult {
    /**
     * Returns null for any request, so no network result is ever produced.
     */
    override fun loadResult(loaderMediationRequest: MediationRequest?, actionBeforeLoad: ExchangeResultHandler?): NetworkResult? {
        return null
    }

    override fun getState(): FillResult.State {
        return FillResult.State.REQUESTING
    }

    override fun getPrice(): Double? {
        return null
    }

    override fun getAd(): MarketplaceAuctionResult? {
        return null
    }

    override fun addListener(listener: FillResult.Listener?) {
        // do nothing
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun cancel() {
        // do nothing
    }

}
