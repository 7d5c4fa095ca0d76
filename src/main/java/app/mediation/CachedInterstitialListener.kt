package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitial
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialListener

/**
 * Holds a cached interstitial ad together with the future that receives its fetch result: completes it as the load
 * ends, then hands the shown ad's events to the ad's display.
 */
internal class CachedInterstitialListener(
    val cachedInterstitialAd: MarketplaceInterstitialAd,
    val result: SettableFuture<DisplayableFetchResult>
) : MarketplaceInterstitialListener {
    override fun onLoad(ad: MarketplaceInterstitial) {
        cachedInterstitialAd.interstitial = ad
        result.set(DisplayableFetchResult(cachedInterstitialAd))
    }

    override fun onLoadFailed(message: String) {
        result.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
    }

    override fun onShow() = cachedInterstitialAd.adDisplay.reportShown()

    override fun onClick() = cachedInterstitialAd.adDisplay.clickEventStream.sendEvent(true)

    override fun onClose() {
        cachedInterstitialAd.adDisplay.closeListener.set(true)
    }
}
