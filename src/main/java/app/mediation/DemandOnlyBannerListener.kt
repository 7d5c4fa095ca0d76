package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener

/**
 * ironSource demand-only banner listener holding the cached ad and its fetch-result future.
 */
class DemandOnlyBannerListener(
    private val cachedBannerAd: CachedBannerAd4,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : ISDemandOnlyBannerListener
