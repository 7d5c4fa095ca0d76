/*
 * Completes a Unity banner's fetch future from its load callbacks and marks the banner as
 * displayed when it is shown.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerView

internal class UnityBannerListener(val fetchResult: SettableFuture<DisplayableFetchResult>, val cachedAd: UnityAdsBannerCachedAd) : BannerView.Listener() {
    override fun onLoaded(bannerView: BannerView) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onLoadFailed(bannerView: BannerView, message: String) {
        // Every load failure is reported as NO_FILL, keeping only Unity's message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
    }

    override fun onBannerShown(bannerView: BannerView) {
        // When the banner is shown, the adDisplayedListener on the cached ad's adDisplay is set to
        // true.
        cachedAd.adDisplay.adDisplayedListener.set(true)
    }
}
