/*
 * Requests an AdColony banner for one zone and exposes it to the mediation layer as a cached ad.
 * load and loadPmn pick a size from the device type, then call AdColony.requestAdView with an
 * AdColonyBannerListener that holds the fetch future and a reference back to this object.
 * isAvailable and show both depend only on adView, which nothing in this class assigns. show sends
 * either a displayable wrapping that view or NOT_READY through the shared AdDisplay stream.
 */
package app.mediation

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd

class AdColonyCachedBannerAd @JvmOverloads constructor(val zoneId: String,
                     val screenUtils: ScreenUtils,
                     val adDisplay: AdDisplay = AdDisplay.newBuilder().build()): CachedAd {

    /**
     * Null means no ad is ready: isAvailable returns false and show reports NOT_READY.
     */
    var adView: AdColonyAdView? = null
    /**
     * Only loadPmn assigns this, and load leaves it unchanged, so a value from an earlier loadPmn
     * call stays in place.
     */
    var pmnAd: PMNAd? = null

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {

        Logger.debug("AdColonyCachedBannerAd - load() called for zon id = " + zoneId)

        val listener = AdColonyBannerListener(fetchResult, this)
        val adSize: AdColonyAdSize

        // Tablets request LEADERBOARD and everything else BANNER; loadPmn makes the same choice.
        if (screenUtils.isTablet) {
            adSize = AdColonyAdSize.LEADERBOARD
        } else {
            adSize = AdColonyAdSize.BANNER
        }

        val adOptions = AdColonyAdOptions()

        // This method never sets fetchResult itself; the future reaches AdColony only through the
        // listener built above.
        AdColony.requestAdView(zoneId, listener, adSize, adOptions)
    }
    fun loadPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {

        Logger.debug("AdColonyCachedBannerAd - loadPmn() called for zone id " + zoneId + " and PMN = " + pmnAd)

        this.pmnAd = pmnAd

        val listener = AdColonyBannerListener(fetchResult, this)
        val adSize: AdColonyAdSize

        if (screenUtils.isTablet) {
            adSize = AdColonyAdSize.LEADERBOARD
        } else {
            adSize = AdColonyAdSize.BANNER
        }

        val adOptions = AdColonyAdOptions()

        // The PMN markup goes in as the "adm" option. This is the only difference from load.
        adOptions.setOption("adm", pmnAd.markup)
        AdColony.requestAdView(zoneId, listener, adSize, adOptions)
    }

    override fun isAvailable(): Boolean {
        return adView != null
    }

    override fun show(): AdDisplay {
        Logger.debug("AdColonyCachedBannerAd - show() called")
        // The local copy lets the null check and the use read the same value, which a smart cast
        // on a mutable property would not allow.
        val adView = adView
        if (adView != null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult(AdColonyDisplayable(adView, screenUtils)))
        } else {
            // The same adDisplay is returned on both paths, so callers always get an object to
            // observe, even when nothing is ready.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
