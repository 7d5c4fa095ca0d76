package app.mediation

import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerDisplayEventsListener

/**
 * Holds a cached banner ad together with its banner wrapper.
 */
internal class CachedBannerListener(
    val cachedBannerAd: MarketplaceBannerAd,
    val bannerWrapper: MarketplaceBannerWrapper
) : MarketplaceBannerDisplayEventsListener
