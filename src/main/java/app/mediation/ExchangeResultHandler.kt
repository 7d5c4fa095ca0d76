/*
 * Reports an auction fallback for the exchange. When invoked with a fetch result, it builds an
 * exchange NetworkModel for the held placement and ad unit, priced from the result's bid, and
 * passes it to the analytics reporter along with the stored fallback reason.
 */
package app.mediation

import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * Reports the auction fallback for the exchange.
 */
class ExchangeResultHandler(
    private val placementHolder: PlacementHolder,
    private val fetchCallback: FallbackReason,
) : (FetchResultWrapper) -> Unit {
    override fun invoke(result: FetchResultWrapper) {
        val placement = placementHolder.placement
        val adType = placement.adType
        val adUnitId = placementHolder.adUnit.id
        val placementName = placementHolder.placement.name
        // A result without bid info is reported with a price of 0.0.
        val price = result.bidInfo?.price() ?: 0.0
        val networkName = Network.FYBERMARKETPLACE.canonicalName
        val networkModel = NetworkModel(
            networkName,
            -1,
            adType,
            NetworkModel.EXCHANGE,
            adUnitId,
            placementName,
            emptyList(), emptyMap<String, Any>(),
            0.0, price, 0.0, 0.0, JsonConfigMap.EMPTY, 0
        )
        // Tags the fallback with the fixed source "exchange".
        placementHolder.analyticsReporter.reportAuctionFallback(
            networkModel,
            placementHolder.adUnit,
            placementHolder.mediationRequest,
            fetchCallback,
            "exchange"
        )
    }
}
