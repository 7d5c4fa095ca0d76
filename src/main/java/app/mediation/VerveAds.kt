package app.mediation

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import net.pubnative.lite.sdk.views.HyBidAdView
import java.util.concurrent.ExecutorService

/** HyBid's ads, as an object the Verve loaders can be handed. */
class HyBidWrapper {
    fun createRewardedAd(context: Context, zoneId: String, listener: HyBidRewardedAd.Listener) =
        HyBidRewardedAd(context, zoneId, listener)

    /** A rewarded ad reported under the app token [groupId]. */
    fun createRewardedAdForGroup(context: Context, zoneId: String, groupId: String, listener: HyBidRewardedAd.Listener) =
        HyBidRewardedAd(context, groupId, zoneId, listener)

    /**
     * With an app token, the token goes before the zone id. Without one, only the zone id is
     * passed.
     */
    fun createInterstitialAd(context: Context, zoneId: String, appToken: String?, listener: HyBidInterstitialAd.Listener) =
        if (appToken != null) HyBidInterstitialAd(context, appToken, zoneId, listener)
        else HyBidInterstitialAd(context, zoneId, listener)

    fun createAdView(context: Context) = HyBidAdView(context)
}

/** Completes the Verve adapter's start once HyBid tells whether it started. */
class HyBidInitListener(private val adapter: VerveAdapter) : HyBid.InitialisationListener {
    /**
     * A failed start carries UNKNOWN, with no detail from HyBid.
     */
    override fun onInitialisationFinished(success: Boolean) =
        if (success) adapter.notifyStartSucceeded()
        else adapter.notifyStartFailed(AdapterException(AdapterErrorType.UNKNOWN, "HyBid did not start"))
}

/** The fetch failure of a HyBid load error: a no fill, or an unknown failure for any other error. */
class VerveErrorMapper {
    fun toFetchResult(error: Throwable?): DisplayableFetchResult {
        // A null error or one that is not a HyBidError counts as unknown. A null error gets the
        // message "No ad".
        val noFill = (error as? HyBidError)?.errorCode == HyBidError.Code.NO_FILL
        return DisplayableFetchResult(
            FetchFailure(if (noFill) RequestFailure.NO_FILL else RequestFailure.UNKNOWN, error?.message ?: "No ad")
        )
    }
}

/** Tells a Verve rewarded ad's fetch whether it loaded, and its display what its show does. */
class VerveAdLoadListener(private val loader: RewardedLoader, private val errorMapper: VerveErrorMapper) :
    HyBidRewardedAd.Listener {
    private var ad: HyBidRewardedAd? = null

    /** The ad this listener was built for, once built. */
    fun setAd(ad: HyBidRewardedAd) {
        this.ad = ad
    }

    override fun onRewardedLoaded() {
        // The loader itself is the cached ad that the fetch hands back.
        loader.fetchResult.set(DisplayableFetchResult(loader))
    }

    override fun onRewardedLoadFailed(error: Throwable?) {
        loader.fetchResult.set(errorMapper.toFetchResult(error))
    }

    override fun onRewardedOpened() = loader.adDisplay.reportImpression()

    override fun onRewardedClick() = loader.adDisplay.reportAdClicked()

    override fun onReward() {
        // Only this marks the reward. A close without it leaves the reward listener unset.
        loader.adDisplay.rewardListener.set(true)
    }

    override fun onRewardedClosed() = loader.adDisplay.reportAdClosed()
}

/** A Verve rewarded ad of a zone, reported under the app token. */
class RewardedAdLoader(wrapper: HyBidWrapper, context: Context, zoneId: String, appToken: String?, adDisplay: AdDisplay) :
    RewardedLoader(wrapper, context, zoneId, appToken, adDisplay)

/** A Verve rewarded ad of a bid's markup. */
class PmnRewardedLoader(wrapper: HyBidWrapper, context: Context, zoneId: String, adDisplay: AdDisplay) :
    RewardedLoader(wrapper, context, zoneId, null, adDisplay)

/** A Verve interstitial of a zone (reported under the app token), or of a bid's markup when it has no app token. */
class InterstitialAdLoader(wrapper: HyBidWrapper, context: Context, zoneId: String, appToken: String?) : CachedAd {
    /**
     * Without an app token, the interstitial is built from the zone id alone.
     */
    constructor(wrapper: HyBidWrapper, context: Context, zoneId: String) : this(wrapper, context, zoneId, null)

    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
    val ad: HyBidInterstitialAd

    init {
        // The ad is built with its listener, which is handed the ad afterwards.
        val listener = HyBidInterstitialListener(this, VerveErrorMapper())
        ad = wrapper.createInterstitialAd(context, zoneId, appToken, listener)
        listener.setInterstitialAd(ad)
    }

    /**
     * Availability is HyBid's readiness, asked on each call.
     */
    override fun isAvailable(): Boolean = ad.isReady

    override fun show(): AdDisplay {
        Logger.debug("VerveInterstitialAdapter - show() called")
        if (ad.isReady) {
            ad.show()
        } else {
            // A show before the ad is ready reports NOT_READY on the display instead of playing.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}

/** A Verve banner of a zone (or of a bid's markup), built on the UI thread and shown as its view is. */
class BannerAdLoader(
    private val wrapper: HyBidWrapper,
    private val context: Context,
    private val zoneId: String,
    private val appToken: String?,
    private val uiExecutor: ExecutorService,
) : CachedAd {
    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
    private var adView: HyBidAdView? = null

    fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // The view is built and loaded on the UI thread. The future returns at once and completes
        // through the listener.
        uiExecutor.execute {
            val view = wrapper.createAdView(context)
            adView = view
            val listener = HyBidBannerListener(this, VerveErrorMapper())
            listener.setAdView(view)
            val markup = fetchOptions.pmnAd?.markup
            // When a bid's markup is present, it is rendered directly; otherwise the zone is
            // loaded in mediation mode under the app token.
            if (markup != null) {
                view.renderAd(markup, listener)
            } else {
                view.setMediation(true)
                view.load(appToken, zoneId, listener)
            }
        }
        return fetchFuture
    }

    /**
     * True once the UI task has built the view.
     */
    override fun isAvailable(): Boolean = adView != null

    override fun show(): AdDisplay {
        Logger.debug("VerveBannerAdapter - show() called")
        val view = adView
        if (view != null) {
            // The wrapper destroys the view when the banner is torn down.
            adDisplay.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(view) { view.destroy() }))
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
