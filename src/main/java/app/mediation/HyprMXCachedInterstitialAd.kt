/*
 * Loads and shows one HyprMX interstitial placement, running both steps on the given UI-thread
 * executor. load() gets the placement by name and starts loading it. show() later checks
 * availability, removes the ad from the shared loading cache, puts it in the showing cache under
 * its placement name and shows it; if no ad is available, it sends NOT_READY.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.placement.Placement
import java.util.concurrent.ExecutorService

open class HyprMXCachedInterstitialAd(
    private val hyprMXWrapper: HyprMXWrapper,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val placementName: String,
    private val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay,
): CachedAd<Placement>() {
    /**
     * Set only when loadPlacement runs on the executor. Calling isAvailable or showPlacement
     * before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var hyprmxPlacement: Placement
    internal val adsCache: CacheStore<HyprMXCachedInterstitialAd> = AdsCacheProvider
    fun load() {
        uiThreadExecutorService.execute { loadPlacement() }
    }
    private fun loadPlacement() {
        val placement =
            hyprMXWrapper.sdk.getPlacement(placementName)
        placement.setPlacementListener(PlacementListeners)
        placement.loadAd()
        // Assigned only after loadAd is called, so the field never holds a placement whose load
        // has not started.
        hyprmxPlacement = placement
    }
    internal fun showPlacement() {
        if (hyprmxPlacement.isAdAvailable) {
            // Move this ad from the loading cache to the showing cache before showing it.
            adsCache.loadingAds().remove(placementName)

            adsCache.showingAds().put(placementName, this)
            hyprmxPlacement.showAd()
        } else {
            Logger.error("HyprMXCachedInterstitialAd - HyprMX ad is not ready.")
            adDisplay.displayEventStream.sendEvent(
                DisplayResult.NOT_READY
            )
        }
    }
    override fun show(): AdDisplay {
        uiThreadExecutorService.execute { showPlacement() }
        return adDisplay
    }

    override fun isAvailable(): Boolean {
        return hyprmxPlacement.isAdAvailable
    }
}
