/*
 * Links an AdColony banner request to the mediation layer: the fill and no-fill callbacks settle
 * the fetch future with the cached banner or with a NO_FILL failure naming the zone, and the click
 * and show callbacks pass on to the banner's ad display. AdColonyDisplayable wraps the filled view
 * at its ad size converted from dp to pixels, with a callback that destroys the view.
 */
package app.mediation

import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Tells an AdColony banner's fetch whether its zone filled, and the banner's display its clicks and impression. */
class AdColonyBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val banner: AdColonyCachedBannerAd,
) : AdColonyAdViewListener() {
    override fun onRequestFilled(adView: AdColonyAdView) {
        // The view is stored before the future is set, so whoever reads the fetch result finds the
        // banner's view in place.
        banner.adView = adView
        fetchResult.set(DisplayableFetchResult(banner))
    }

    override fun onRequestNotFilled(zone: AdColonyZone) {
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "No fill for zone ${zone.zoneID}")))
    }

    override fun onClicked(adView: AdColonyAdView) {
        banner.adDisplay.reportAdClicked()
    }

    override fun onShow(adView: AdColonyAdView) {
        banner.adDisplay.adDisplayedListener.set(true)
    }
}

/** An AdColony banner's view, at its ad size. */
class AdColonyDisplayable(adView: AdColonyAdView, screenUtils: ScreenUtils) : ViewBannerWrapper(
    adView, screenUtils.dpToPx(adView.adSize.width), screenUtils.dpToPx(adView.adSize.height), { adView.destroy() }
)
