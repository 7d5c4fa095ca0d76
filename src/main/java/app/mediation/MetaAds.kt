package app.mediation

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** The fetch failure of a Meta ad that did not load. */
internal fun metaLoadFailure(error: AdError) =
    DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.errorMessage))

/** A Meta interstitial; its listener reports to [adDisplay]. */
class MetaCachedInterstitialAd(val ad: InterstitialAd, val adDisplay: AdDisplay) : CachedAd {
    // This reads the Meta ad on every call, so it follows the ad's current load state.
    override fun isAvailable(): Boolean = ad.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedInterstitialAd - show() called")
        // An unloaded ad gets NOT_READY instead of a show. When it does show, the listener reports
        // the rest.
        if (ad.isAdLoaded) {
            ad.show()
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}

/** A Meta banner; once loaded, its view is shown as it is. */
class MetaCachedBannerAd(val ad: AdView, val adDisplay: AdDisplay) : CachedAd {
    /** A banner is handed out only once loaded. */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedBannerAd - show() called")
        // The banner's display result is its view. The lambda handed to the wrapper destroys the
        // Meta ad.
        adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(ad) { ad.destroy() }))
        return adDisplay
    }
}

/** Tells a Meta rewarded video's fetch whether it loaded, and its display what happens when it shows. */
class RewardedVideoLoadListener(
    private val rewardedAd: MetaCachedRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : RewardedVideoAdListener {
    override fun onLoaded(ad: Ad) {
        // The cached ad, not Meta's Ad, is the fetch's result.
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onLoadFailed(ad: Ad, error: AdError) {
        // Any load error becomes a no fill carrying Meta's message.
        fetchResult.set(metaLoadFailure(error))
    }

    override fun onImpression(ad: Ad) = rewardedAd.adDisplay.reportImpression()

    override fun onClicked(ad: Ad) = rewardedAd.adDisplay.reportAdClicked()

    override fun onRewarded(ad: Ad) {
        // The reward is set with no amount or name.
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onClosed(ad: Ad) = rewardedAd.adDisplay.reportAdClosed()
}
