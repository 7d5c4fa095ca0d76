/*
 * Loads the exchange's interstitial by handing the auction answer and headers to the bridge, with
 * a listener tied to this ad and the fetch's future, and shows it from the current foreground
 * activity.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitial
import org.json.JSONObject

/** The exchange's interstitial: loaded from the auction answer's markup, shown from the foreground activity. */
internal class MarketplaceInterstitialAd(
    private val contextReference: ContextReference,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    val adDisplay: AdDisplay
) : CachedAdBase() {

    /**
     * Volatile, so a value stored on one thread is seen by isAvailable and show on another.
     */
    @Volatile
    var interstitial: MarketplaceInterstitial? = null

    override fun load(fetchResult: SettableFuture<DisplayableFetchResult>, auctionResponseBody: JSONObject, headers: Map<String, String>) =
        marketplaceBridge.loadInterstitialAd(placementId, auctionResponseBody, headers, CachedInterstitialListener(this, fetchResult))

    /**
     * False while no interstitial is held; otherwise the interstitial's own availability.
     */
    override fun isAvailable() = interstitial?.isAvailable ?: false

    override fun show(): AdDisplay {
        val activity = contextReference.foregroundActivity
        // With no foreground activity nothing is shown, and the display gets an INTERNAL_ERROR
        // result instead.
        if (activity == null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "There's no foreground activity to show the interstitial", null)
                )
            )
        } else {
            interstitial?.show(activity)
        }
        return adDisplay
    }
}
