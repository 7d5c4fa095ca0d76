package app.mediation

import android.Manifest
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import java.util.EnumSet
import java.util.concurrent.ExecutorService

/** Vungle's SDK calls, as an object the adapter can be handed. */
class VungleApiWrapper

/** What describes the Vungle network: the permissions and activities it needs, its SDK's version, its ad types. */
object VungleConstants {
    /**
     * The permissions the Vungle network needs: internet access and network state.
     */
    @JvmField
    val PERMISSIONS: List<String> = listOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)

    /** The SDK's activity that shows full-screen ads. */
    @JvmField
    val ACTIVITIES: List<String> = listOf("com.vungle.warren.AdActivity")

    /**
     * Falls back to "?" when the version name can't be read.
     */
    val MARKETING_VERSION: String
        get() = Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_NAME", "?")

    /**
     * Each read builds a new set, so a caller that changes it affects no one else.
     */
    val AD_TYPE_CAPABILITIES: EnumSet<AdType>
        get() = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)
}

/** Tells a Vungle ad's fetch whether it loaded. */
class VungleLoadCallback(
    private val ad: CachedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : LoadAdCallback {
    override fun onAdLoaded(placementId: String) {
        fetchResult.set(DisplayableFetchResult(ad))
    }

    override fun onAdLoadFailed(placementId: String, exception: VungleException) {
        // Every load failure counts as no fill. "No fill" is used when the exception has no
        // message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, exception.message ?: "No fill")))
    }
}

/**
 * Rewarded and interstitial loads use the same callback class under different names.
 */
typealias VungleRewardedLoadCallback = VungleLoadCallback

typealias VungleInterstitialLoadCallback = VungleLoadCallback

/** The display result of a Vungle ad that could not play. */
internal fun vungleShowFailure(exception: VungleException) = DisplayResult(
    DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, exception.message, RequestFailure.UNKNOWN)
)

/** A Vungle interstitial of a placement, loaded (from a bid's markup when set) and played with the adapter's config. */
class VungleCachedInterstitialAd(
    val placementId: String,
    val adConfig: AdConfig,
    interceptor: VungleInterceptor,
    override val adDisplay: AdDisplay,
) : CachedDisplayAd() {
    // Stays null for a waterfall ad. The same value goes to both the availability check and the
    // play call.
    var adMarkup: String? = null

    override val metadataProvider: MetadataProvider = interceptor

    // Asked of the SDK on each call, by placement and markup together.
    override fun isAvailable(): Boolean = Vungle.canPlayAd(placementId, adMarkup)

    override fun show(): AdDisplay {
        if (isAvailable()) {
            // Plays with this ad's config. The callback reports the show on this ad's display.
            Vungle.playAd(placementId, adMarkup, adConfig, VungleInterstitialCallback(this))
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}

/** A Vungle banner of a placement: loaded on the UI thread (from a bid's markup for a programmatic one), shown as its view. */
class VungleBannerAd(
    val placementId: String,
    private val adConfig: BannerAdConfig,
    private val uiExecutor: ExecutorService,
    override val adDisplay: AdDisplay,
) : CachedDisplayAd() {
    private var adMarkup: String? = null

    override val metadataProvider: MetadataProvider = VungleInterceptor

    fun fetch(fetchResult: SettableFuture<DisplayableFetchResult>) {
        // Loading runs on the UI executor. The result arrives through the callback, not from this
        // call.
        uiExecutor.execute { Vungle.loadAd(placementId, adMarkup, adConfig, VungleLoadCallback(this, fetchResult)) }
    }

    fun fetchPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        // Set before the fetch, so the load, the availability check and getBanner all use the same
        // markup.
        adMarkup = pmnAd.markup
        fetch(fetchResult)
    }

    override fun isAvailable(): Boolean = Vungle.canPlayAd(placementId, adMarkup)

    override fun show(): AdDisplay {
        // When the SDK can't play the ad or returns no banner, NOT_READY is reported.
        val banner = if (isAvailable()) Vungle.getBanner(placementId, adMarkup, adConfig, VungleCachedBannerCallback(this)) else null
        adDisplay.displayEventStream.sendEvent(banner?.let { DisplayResult(VungleBannerWrapper(it)) } ?: DisplayResult.NOT_READY)
        return adDisplay
    }
}
