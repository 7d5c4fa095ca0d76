/*
 * Completes a banner fetch from com.facebook.ads callbacks. A load completes the future with the
 * banner, and a failure completes it with metaLoadFailure's result. Clicks and impressions go to
 * the banner's AdDisplay.
 */
package app.mediation

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class BannerLoadListener (
    val bannerAd: MetaCachedBannerAd,
    val fetchResult : SettableFuture<DisplayableFetchResult>
) : AdListener {
    override fun onLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onLoadFailed(ad: Ad, error: AdError) {
        fetchResult.set(metaLoadFailure(error))
    }

    override fun onClicked(ad: Ad) = bannerAd.adDisplay.reportAdClicked()

    override fun onImpression(ad: Ad) {
        // An impression sets the displayed flag and does not call reportImpression.
        bannerAd.adDisplay.adDisplayedListener.set(true)
    }
    }
