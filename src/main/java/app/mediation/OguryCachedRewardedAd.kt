/*
 * Rewarded Ogury ad that creates its opt-in video ad on first use, from the application context
 * and ad unit id, and returns the shared display when shown.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryOptinVideoAd

class OguryCachedRewardedAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay,
) : OguryBaseCachedAd(adUnitId, contextReference, adDisplay, true) {

    /**
     * isAvailable and show both read value, so whichever is called first creates the ad.
     */
    val lazyAd = lazy {
        OguryOptinVideoAd(contextReference.applicationContext, adUnitId)
    }

    override fun isAvailable(): Boolean =
        lazyAd.value.isLoaded

    override fun show(): AdDisplay {
        lazyAd.value.show()
        return adDisplay
    }
}
