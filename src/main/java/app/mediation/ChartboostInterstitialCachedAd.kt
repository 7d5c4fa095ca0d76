/*
 * Wraps a Chartboost Interstitial for display. The interstitial field is set from outside,
 * isAvailable tracks whether it is cached, and show either plays it or reports NOT_READY on the
 * shared AdDisplay.
 */
package app.mediation

import com.chartboost.sdk.ads.Interstitial
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostInterstitialCachedAd(
    val location: String,
    metadataProvider: ChartboostInterceptor,
    val adDisplay: AdDisplay,
) : InterstitialTpnAdapter<Interstitial, Any, Any> {

    val metadataProvider: MetadataProvider = metadataProvider
    var interstitial: Interstitial? = null
    /**
     * A new, unset future is made for each instance.
     */
    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    override fun isAvailable(): Boolean {
        // False while no interstitial has been assigned.
        return interstitial?.isCached ?: false
    }

    override fun show(): AdDisplay {
        Logger.debug("ChartboostInterstitialCachedAd - show() called")

        // Becomes null when the ad is not cached, so both a missing and an uncached interstitial
        // take the error branch.
        val interstitial = interstitial.takeIf { isAvailable() }

        if (interstitial != null) {
            interstitial.show()
        } else {
            Logger.error("ChartboostInterstitialCachedAd - Interstitial was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }

        // The same AdDisplay is returned on both paths, so callers watch its event stream for the
        // outcome.
        return adDisplay
    }
}
