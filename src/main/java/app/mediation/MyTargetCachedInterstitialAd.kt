package app.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd

/**
 * A myTarget interstitial of a numeric slot; its listener completes the fetch and reports to
 * [adDisplay].
 */
internal class MyTargetCachedInterstitialAd(
    slotId: Int,
    private val context: Context,
    val adDisplay: AdDisplay
) : BaseAdAdapter() {

    /**
     * Always reports available; the ad is not checked before show().
     */
    override fun isAvailable() = true

    /**
     * Built on first use (the load), so constructing this object creates no ad.
     */
    private val ad by lazy {
        InterstitialAd(slotId, context)
    }

    /** Loads the slot's ad; its listener completes [fetchResult] and reports the show to [adDisplay]. */
    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        // The listener is set before load(), so the load's outcome completes fetchResult.
        ad.setListener(MyTargetInterstitialListener(this, fetchResult))
        ad.load()
    }

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedInterstitialAd - show() called")
        ad.show()
        return adDisplay
    }
}
