/*
 * Loads a banner from programmatic markup into a frame sized for tablet or phone, and offers it as
 * a cached ad. loadPmn creates the listener, the frame and the banner, then starts the load. The
 * listener is handed the fetchResult future, and failures found before loading complete that
 * future directly. show later wraps the stored banner and frame in a display event, so loadPmn has
 * to run first for the banner to exist.
 */
package app.mediation

import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.inmobi.ads.InMobiBanner
import java.util.LinkedHashMap

class InMobiCachedBannerAd(
    private val placementId: Long,
    private val contextReference: ContextReference,
    private val screenUtils: ScreenUtils,
    cpraExtra: LinkedHashMap<String, String>,
    val adDisplay: AdDisplay
) : CachedAd {
    private val cpraExtra = cpraExtra

    /**
     * Null until loadPmn builds a banner; show turns null into a NOT_READY error event.
     */
    private var banner: InMobiBanner? = null
    lateinit var bannerFrame: FrameLayout
    lateinit var adListener: InMobiBannerListener

    /**
     * Created once per instance, so every loadPmn call returns this same future, including for
     * early context or markup failures.
     */
    private val fetchResult = SettableFuture.create<DisplayableFetchResult>()

    /**
     * Returns true whatever the load state is; a missing banner is only caught in show.
     */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        Logger.debug("InMobiCachedBannerAd - onShow() called")

        val banner = banner
        // bannerFrame is read only when banner is non-null, and banner is assigned only after
        // bannerFrame was initialized in loadPmn, so the lateinit is set by this point.
        if (banner != null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(InMobiBannerDisplay(banner, bannerFrame))
            )
        } else {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        "Error when showing",
                        RequestFailure.INTERNAL
                    )
                )
            )
        }
        return adDisplay
    }

    fun loadPmn(pmnAd: PMNAd): SettableFuture<DisplayableFetchResult> {
        Logger.debug("InMobiCachedBannerAd - loadPmn() called. PMN = $pmnAd")
        adListener = InMobiBannerListener(this, fetchResult)

        val context = contextReference.applicationContext

        if (context != null) {
            // Null and empty markup both fail with INTERNAL before any view is created, which
            // leaves banner null.
            if (pmnAd.markup.isNullOrEmpty()) {
                Logger.debug("InMobiCachedBannerAd - markup is null.")
                fetchResult.set(DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "PMN markup is null"
                    )
                ))
            } else {
                bannerFrame = FrameLayout(context) // holds the banner with its layout params
                // Map plus: on a duplicate key, the cpraExtra value replaces the base extras
                // value.
                val extras = InMobiExtras.extras + cpraExtra
                // Sizes in dp are 728x90 on tablets and 320x50 otherwise; screenUtils converts
                // them to pixels.
                val params = if (screenUtils.isTablet) {
                    FrameLayout.LayoutParams(screenUtils.dpToPx(728), screenUtils.dpToPx(90))
                } else {
                    FrameLayout.LayoutParams(screenUtils.dpToPx(320), screenUtils.dpToPx(50))
                }

                val banner = InMobiBanner(context, placementId)
                    .apply {
                        bannerFrame.addView(this, params)
                        setExtras(extras) // extra info for PMN
                        setEnableAutoRefresh(false)
                        setListener(adListener)
                    }
                // The banner is stored before load is started, and the !! below cannot throw
                // because the branch already ruled out null markup.
                this.banner = banner
                banner.load(pmnAd.markup!!.toByteArray())
            }
        } else {
            // Without an application context, nothing is created and the future fails with
            // CONFIGURATION_ERROR.
            fetchResult.set(DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.CONFIGURATION_ERROR,
                    "No Context"
                )
            ))
        }

        return fetchResult
    }
}
