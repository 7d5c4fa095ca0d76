/*
 * Wraps a Google Ad Manager AdView that is built on first use, loads it through the UI executor
 * and hands it out for display. Both load paths attach an AdViewListener built from this object
 * and the caller's fetchResult future, then post the request; loadPmn first puts the bid markup
 * into the request builder. show wraps that same view in a DisplayResult and sends it on
 * adDisplay's display event stream.
 */
package app.mediation

import android.app.Activity
import android.os.Build
import android.view.View
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.util.concurrent.ExecutorService

class GamCachedBanner(
        networkInstanceId: String,
        private val activity: Activity,
        private val options: InternalBannerOptions?,
        private val screenUtils: ScreenUtils,
        private val uiExecutor: ExecutorService,
        val adDisplay: AdDisplay
) : CachedAd<GamCachedBanner>() {
    /**
     * Built by the initializer in init on first access, on whichever thread touches it first;
     * every later access returns the same AdView.
     */
    private val adView: Lazy<AdView>
    fun load(adRequestBuilder: AdManagerAdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("GAMCachedBannerAd - load() called")
        // The listener is set on the calling thread before the load is posted, so it is in place
        // when the request runs.
        adView.value.adListener = AdViewListener(this, fetchResult)
        // Only the loadAd call runs on uiExecutor, and load returns without waiting for it.
        uiExecutor.execute { loadAdNow(adRequestBuilder) }
    }

    /** Loads the ad of the bid's markup. */
    fun loadPmn(adRequestBuilder: AdManagerAdRequest.Builder, pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        // This changes the caller's builder, so the markup stays set on it after the call.
        adRequestBuilder.setAdString(pmnAd.markup)
        load(adRequestBuilder, fetchResult)
    }

    private fun loadAdNow(adRequestBuilder: AdManagerAdRequest.Builder) {
        adView.value.loadAd(adRequestBuilder.build())
    }

    /**
     * Returns true whatever the load state.
     */
    override fun isAvailable(): Boolean =
        true

    override fun show(): AdDisplay {
        Logger.debug("GAMCachedBannerAd - onShow() called")
        val result = DisplayResult(AdViewBannerWrapper(adView.value))
        adDisplay.displayEventStream.sendEvent(result)
        return adDisplay
    }

    init {
        adView = lazy(fun(): AdView
        {
            val adView = AdView(activity)
            adView.adSize = AdUtils.getAdSize(activity, screenUtils, options)
            adView.setAdUnitId(networkInstanceId)
            // Color 0 has zero alpha, so the view's background is transparent.
            adView.setBackgroundColor(0)
            // View.setLayoutDirection only exists from API 17, so older devices keep the default.
            if (Build.VERSION.SDK_INT >= 17) {
                adView.layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            }
            return adView
        })
    }

    companion object {
        /** The price floor of each banner size a bid may answer in: none is set, so each floor is 0. */
        fun getPriceFloorLevelsForAdSizes(sizes: Array<String>): Map<String, Double> = sizes.associateWith { 0.0 }
    }
}
