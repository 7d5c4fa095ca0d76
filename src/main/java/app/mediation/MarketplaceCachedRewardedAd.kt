/*
 * Wraps a marketplace rewarded ad that is loaded through MarketplaceBridge. load passes the
 * auction response body and headers to the bridge, together with a MarketplaceLoadCallback that
 * holds this object and the fetchResult future. marketplaceAd is a public property that stays null
 * until something assigns it, and both isAvailable and show depend on it. show also needs a
 * foreground activity.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedAd
import org.json.JSONObject

internal class MarketplaceCachedRewardedAd constructor(
    private val contextReference: ContextReference,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay
) : CachedAdBase() {

    var marketplaceAd: MarketplaceRewardedAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedRewardedAd - load() called")
        marketplaceBridge.loadRewardedAd(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceLoadCallback(this@MarketplaceCachedRewardedAd, fetchResult)
        )
    }

    /**
     * False while marketplaceAd is null.
     */
    override fun isAvailable() = marketplaceAd?.isAvailable() ?: false

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedRewardedAd - show() called")

        val activity = contextReference.foregroundActivity
        // With no foreground activity, an INTERNAL_ERROR event is sent that carries no request
        // failure.
        if (activity == null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the rewarded ad",
                        null
                    )
                )
            )
        } else {
            // When marketplaceAd is null, the safe call does nothing, so no display event is sent
            // from here.
            marketplaceAd?.show(
                activity,
                MarketplaceShowCallback(this@MarketplaceCachedRewardedAd)
            )
        }
        return adDisplay
    }
}
