package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryBannerAdListener
import com.ogury.ed.OguryBannerAdView

/** An Ogury ad of an ad unit, made with the app's context; its listener reports to [adDisplay]. */
abstract class OguryBaseCachedAd(
    val adUnit: String,
    val contextReference: ContextReference,
    val adDisplay: AdDisplay,
    val rewarded: Boolean = false,
) : CachedAd

/** An Ogury banner of an ad unit; once loaded, its view is shown as it is. */
class OguryCachedBannerAd(adUnit: String, contextReference: ContextReference, adDisplay: AdDisplay) :
    OguryBaseCachedAd(adUnit, contextReference, adDisplay) {
    /**
     * The view is built with the application context on first access of ad.value, not when this
     * object is made.
     */
    val ad = lazy { OguryBannerAdView(contextReference.applicationContext) }

    /** A banner is handed out only once loaded. */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        // The banner's display result is its view. The lambda handed to the wrapper destroys it.
        adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(ad.value) { ad.value.destroy() }))
        return adDisplay
    }
}

/** Tells an Ogury banner's fetch whether it loaded, and its display its clicks and impression. */
internal class OguryBannerListener(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    cachedBannerAd: OguryCachedBannerAd,
) : OguryAdListenerWrapper<OguryCachedBannerAd>(fetchResult, cachedBannerAd), OguryBannerAdListener {
    /** A banner's display event is its view; its impression sets the displayed status only. */
    override fun onAdDisplayed() {
        oguryCachedAd.adDisplay.adDisplayedListener.set(true)
    }
}
