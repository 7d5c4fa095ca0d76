/*
 * Bridges ironSource demand-only banner events to the cached banner: load success or failure
 * settles the fetch future, a click is reported on its display, and showing the banner marks it
 * displayed.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

class DemandOnlyBannerListener(
    private val cachedBannerAd: CachedBannerAd4,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : ISDemandOnlyBannerListener {
    /**
     * The instanceId argument is ignored in every callback, because the listener is bound to one
     * cached banner.
     */
    override fun onBannerAdLoaded(instanceId: String) {
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError) {
        fetchResult.set(ironSourceLoadFailure(error))
    }

    override fun onBannerAdClicked(instanceId: String) = cachedBannerAd.adDisplay.reportAdClicked()

    override fun onBannerAdShown(instanceId: String) {
        cachedBannerAd.adDisplay.adDisplayedListener.set(true)
    }
}
