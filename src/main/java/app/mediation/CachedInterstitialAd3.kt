package app.mediation

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.InterstitialAd

internal class CachedInterstitialAd3(
    slotId: Int,
    private val context: Context,
    private val adDisplay: AdDisplay
) : CachedAd() {

    /**
     * Always reports available; the ad is not checked before show().
     */
    override val isAvailable = true

    /**
     * Built on first show(), so constructing this object creates no ad.
     */
    private val ad by lazy {
        InterstitialAd(slotId, context)
    }

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedInterstitialAd - show() called")
        ad.show()
        return adDisplay
    }
}
