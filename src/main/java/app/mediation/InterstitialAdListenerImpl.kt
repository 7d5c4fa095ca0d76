package app.mediation

import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Interstitial ad listener holding the cached ad and the fetch result future.
 */
class InterstitialAdListenerImpl(
    val interstitialAd: CachedInterstitialAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener
