/*
 * Wraps an Ogury interstitial for one ad unit. The SDK object is built lazily with the application
 * context on the first show or availability check, and both then use that one instance.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryInterstitialAd

class OguryCachedInterstitialAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay
) : OguryBaseCachedAd(adUnitId, contextReference, adDisplay) {
    val interstitialAd = lazy {
        OguryInterstitialAd(contextReference.applicationContext, adUnitId)
    }

    override fun show(): AdDisplay {
        interstitialAd.value.show()
        return adDisplay
    }

    override fun isAvailable(): Boolean = interstitialAd.value.isLoaded()
}
