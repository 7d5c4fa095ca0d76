package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnInitializationCompleteListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/** The fetch failure of a Google ad that did not load. */
internal fun googleLoadFailure(error: LoadAdError) =
    DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message))

/** Completes the Google adapter's start once the SDK tells it has started. */
class InitListener(private val adapter: GamNetworkAdapter) : OnInitializationCompleteListener {
    // Nothing about single adapters is read; any completion counts as a successful start.
    override fun onInitializationComplete() = adapter.notifyStartSucceeded()
}

/** Hands a Google Ad Manager ad's activity of the ad type to the interceptor. */
class SuccessCallback(private val adType: Constants.AdType) : (Activity) -> Unit {
    override fun invoke(activity: Activity) = GamInterceptor.processAdActivity(activity, adType)
}

/** Accepts a Google Ad Manager ad's activity only when it shows an ad of the ad type. */
class ActivityVerifierCallback(private val adType: Constants.AdType) : (Activity) -> Boolean {
    /**
     * An activity counts only when its ad type matches exactly; any other type is left alone.
     */
    override fun invoke(activity: Activity): Boolean = GamInterceptor.getAdTypeFromActivity(activity) == adType
}

/**
 * Tells a Google full-screen ad's display what its show does: shown (the impression), clicked, rewarded (for a
 * rewarded ad) and closed.
 */
class AdMobFullScreenCallback(private val adDisplay: AdDisplay) : FullScreenContentCallback(), OnUserEarnedRewardListener {
    constructor(ad: AdMobCachedRewardedAd) : this(ad.adDisplay)

    constructor(ad: GamCachedInterstitialAd) : this(ad.adDisplay)

    override fun onAdImpression() = adDisplay.reportImpression()

    override fun onAdClicked() = adDisplay.reportAdClicked()

    /**
     * The reward is passed on with the amount and type exactly as the Google SDK gave them.
     */
    override fun onUserEarnedReward(reward: RewardItem) = adDisplay.reportUserRewarded(UserReward(reward.amount, reward.type))

    override fun onAdDismissedFullScreenContent() = adDisplay.reportAdClosed()
}

typealias CachedInterstitialCallback = AdMobFullScreenCallback

/** An AdMob interstitial of an ad unit: the adapter loads it, and it shows on the foreground activity. */
class AdMobInterstitialLoader(
    val adUnitId: String,
    val contextReference: ContextReference,
    private val uiExecutor: ExecutorService,
    private val activityInterceptor: ActivityVerifier,
    private val adapter: GamNetworkAdapter,
    override val metadataProvider: MetadataProvider,
    private val adDisplay: AdDisplay,
) : CachedFullscreenAd<InterstitialAd>() {
    var ad: InterstitialAd? = null

    override fun isAvailable(): Boolean = ad != null

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedInterstitialAd - show() called")
        // Read once, so the check and the show use the same ad.
        val interstitial = ad
        val activity = contextReference.foregroundActivity
        // Both the ad and a foreground activity are needed. Otherwise NOT_READY goes out, and the
        // display is still returned.
        if (interstitial == null || activity == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            uiExecutor.execute {
                // The interceptor is registered before show, so it sees the ad's activity when it
                // opens.
                if (adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
                    contextReference.addActivityListener(activityInterceptor)
                }
                // The callback is set before show, so the impression and clicks are not missed.
                interstitial.fullScreenContentCallback = AdMobFullScreenCallback(adDisplay)
                interstitial.show(activity)
            }
        }
        return adDisplay
    }
}

/** Tells an AdMob interstitial's fetch whether it loaded. */
class AdMobInterstitialLoadCallback(
    private val interstitial: AdMobInterstitialLoader,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        // The ad is set before the future completes, so isAvailable is already true for the fetch
        // result.
        interstitial.ad = ad
        fetchResult.set(DisplayableFetchResult(interstitial))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(googleLoadFailure(error))
    }
}

/** The query format of an ad type, or null for one that bids through no query. */
fun Constants.AdType.toAdFormat(): AdFormat? = when (this) {
    // Only these three types map to a format; the rest get null.
    Constants.AdType.BANNER -> AdFormat.BANNER
    Constants.AdType.INTERSTITIAL -> AdFormat.INTERSTITIAL
    Constants.AdType.REWARDED -> AdFormat.REWARDED
    else -> null
}

/** The banner sizes an AdMob bid may answer in, as "WxH". */
val AdMobNetworkAdapter.sizesForSessionInfo: List<String>
    get() = listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE).map { "${it.width}x${it.height}" }

/** The SDK version the AdMob session info tells. */
val AdMobNetworkAdapter.version: String
    get() = marketingVersionSafely

/** The key of a bidding network's session info: its network and the query it bid with. */
data class LookupKey(val network: Network, val queryId: String)

/** The session info a bidding network gave, for the auction's answer to its query to be read against. */
object MediationSessionNetworkInfoLookup {
    /** One network's session info; [used] tells whether an auction answer has taken it. */
    data class SessionNetworkInfo(
        val network: Network,
        val used: Boolean,
        val queryId: String,
        val priceFloorLevels: Map<String, Double>,
    )

    /**
     * Concurrent, because bidding answers may come in on several threads. Each network and query
     * pair has its own entry.
     */
    private val infos = ConcurrentHashMap<LookupKey, SessionNetworkInfo>()

    fun setSessionNetworkInfo(
        key: LookupKey,
        network: Network,
        used: Boolean,
        queryId: String,
        priceFloorLevels: Map<String, Double>,
    ) {
        /**
         * Replaces any entry already held under the same key.
         */
        infos[key] = SessionNetworkInfo(network, used, queryId, priceFloorLevels)
    }
}
