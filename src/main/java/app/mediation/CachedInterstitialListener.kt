package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialListener

/**
 * Holds a cached interstitial ad together with the future that receives its fetch result.
 */
internal class CachedInterstitialListener(
    val cachedInterstitialAd: MarketplaceInterstitialAd,
    val result: SettableFuture<DisplayableFetchResult>
) : MarketplaceInterstitialListener
