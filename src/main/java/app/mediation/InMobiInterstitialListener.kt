package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * Pairs an InMobiCachedRewardedAd with the fetch future for its load; both are fixed at
 * construction.
 */
class InMobiInterstitialListener(val rewardedAd: InMobiCachedRewardedAd,
                                 val fetchResult: SettableFuture<DisplayableFetchResult>) : InterstitialAdEventListener()
