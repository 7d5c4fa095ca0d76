package app.mediation

import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerDisplayEventsListener

/**
 * Holds a cached banner ad together with its banner wrapper, and hands the banner's display events to the ad's display.
 */
internal class CachedBannerListener(
    val cachedBannerAd: MarketplaceBannerAd,
    val bannerWrapper: MarketplaceBannerWrapper
) : MarketplaceBannerDisplayEventsListener {
    override fun onShow() {
        cachedBannerAd.adDisplay.adDisplayedListener.set(true)
    }

    override fun onClick() = cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
}
