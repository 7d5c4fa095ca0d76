package app.mediation

import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Holds the banner and the fetch future it was created with.
 */
class BannerLoadListener (
    val bannerAd: CachedBannerAd,
    val fetchResult : SettableFuture<DisplayableFetchResult>
) : AdListener {

    }
