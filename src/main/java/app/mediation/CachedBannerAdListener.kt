package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener

/**
 * Event listener for a cached AdMob banner ad.
 *
 * @param cachedBannerAd The cached banner ad
 * @param fetchResult The Future to be used when fetching the ad
 */
internal class CachedBannerAdListener(
    val cachedBannerAd: AdMobBannerLoader,
    val fetchResult: SettableFuture<DisplayableFetchResult>
): AdListener()
