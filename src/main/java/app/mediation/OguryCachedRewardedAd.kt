package app.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.ogury.ed.OguryOptinVideoAd

class OguryCachedRewardedAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay,
) : BaseCachedAd(adUnitId, contextReference, adDisplay, true) {

    /**
     * Created on first access by isAvailable or show, using the application context.
     */
    private val lazyAd = lazy {
        OguryOptinVideoAd(contextReference.applicationContext, adUnitId)
    }

    override val isAvailable: Boolean
        get() = lazyAd.value.isLoaded

    override fun show(): AdDisplay {
        lazyAd.value.show()
        return adDisplay
    }
}
