package app.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference

// The small types the show's listeners, tracking and banner containers use.

/** An impression as the host is told it. */
class ImpressionDataImpl(
    private val placementType: PlacementType?,
    private val impressionDepth: Int,
    private val adUnitId: String?,
    private val requestId: Int,
    private val netPayout: Double = 0.0,
    private val networkInstanceId: String? = null,
    private val demandSource: String? = null,
    private val renderingSdk: String = "",
) : ImpressionData {
    override fun getPlacementType() = placementType

    override fun getNetPayout() = netPayout

    override fun getNetworkInstanceId() = networkInstanceId

    override fun getDemandSource() = demandSource

    override fun getRenderingSdk() = renderingSdk

    override fun getImpressionDepth() = impressionDepth

    override fun getAdUnitId() = adUnitId

    override fun getRequestId() = requestId

    /**
     * This leaves out the ad unit id and the request id.
     */
    override fun toString() =
        "ImpressionData(placementType=$placementType, netPayout=$netPayout, renderingSdk=$renderingSdk, " +
            "networkInstanceId=$networkInstanceId, demandSource=$demandSource, impressionDepth=$impressionDepth)"
}

/** The impression data of a fill: its network's instance and demand, at [price], and the session's impressions so far. */
object ImpressionDataFactory {
    fun create(networkResult: NetworkResult, price: Double, sessionTracker: UserSessionTracker): ImpressionData {
        val model = networkResult.networkModel
        // The demand source falls back to the adapter's marketing name, then to the network's
        // name. The rendering SDK uses the same fallback, without the demand source. The depth is
        // the current session's impression count for the ad type.
        return ImpressionDataImpl(
            model.adType.placementType,
            sessionTracker.currentSession.impressionsFor(model.adType),
            model.adUnitId.toString(),
            networkResult.requestId,
            price,
            model.instanceId,
            networkResult.demandSource ?: networkResult.networkAdapter?.marketingName ?: model.name,
            networkResult.networkAdapter?.marketingName ?: model.name,
        )
    }
}

/** Tells the consumer, once a placement's request ends, whether an ad is there to show. */
class PlacementRequestCallback(
    private val consumer: BaseLifecycleEventConsumer,
    future: SettableFuture<PlacementRequestResult>,
    private val placementId: Int,
) : FutureUtils.FutureRequest<PlacementRequestResult>(future) {
    override fun onComplete(result: PlacementRequestResult?, exception: Exception?) {
        // The exception is not looked at. A null result, an error, or a fetch without success all
        // count as dismissed without show.
        if (result?.hasSuccessfulFetch() == true) consumer.postShownEvent(placementId) else consumer.handleAdDismissedWithoutShow(placementId)
    }
}

/** Tracks a full-screen ad's first click: its URL and AD_CLICK. */
internal class ClickFutureListener(
    private val reporter: TrackingEventReporter,
    future: SettableFuture<Boolean>,
    private val url: String?,
    private val placementShow: FetchResultInfo,
) : FutureUtils.FutureRequest<Boolean>(future) {
    override fun onComplete(result: Boolean?, exception: Exception?) = reporter.handleClickResult(url, placementShow, result)
}

/** The body of a reward's tracking call. */
class TrackingPayload {
    /**
     * The caller fills this object; the payload keeps no other state.
     */
    val json = JSONObject()

    /**
     * SimpleDateFormat isn't thread-safe, so callers sharing DATE_FORMAT must not use it on two
     * threads at once. The 'Z' is a literal, made true by the UTC zone, and the English locale
     * keeps the digits ASCII on any device.
     */
    companion object {
        /** The date the reward's hash is made with: to the second, in UTC. */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}

/** The ad-transparency log, on when the "Snoopy" tag is loggable at debug level. */
object SnoopyLogger {
    /**
     * This is read on each access, so changing the tag's log level takes effect without a restart.
     */
    val isEnabled: Boolean
        get() = Log.isLoggable("Snoopy", Log.DEBUG)
}

/** Whether the screen of an activity has a display cutout. */
object NotchUtils {
    fun hasNotch(context: Context): Boolean =
        (context as? Activity)?.window?.decorView?.rootWindowInsets?.displayCutout != null
}

/** Where a banner view is put on screen: in the host's view group, on the activity's content, or in a popup. */
interface BannerContainer {
    /** The banner view holds its network's banner now. */
    fun onBannerCreated(bannerView: BannerView)

    fun attachBanner(bannerView: BannerView, activity: Activity)

    fun detachBanner(bannerView: BannerView)
}

/**
 * The host's listeners of its interstitial and rewarded placements, and the test suite's placement screen, told as the
 * host is ([testSuiteInterstitialListener] of interstitial placements, [testSuiteRewardedListener] of rewarded ones).
 */
class EventListeners {
    /**
     * The references are atomic so listeners can be set and read from different threads. Each is
     * null when the host set none.
     */
    val interstitialListener = AtomicReference<InterstitialListener?>()

    val rewardedListener = AtomicReference<RewardedListener?>()

    val testSuiteInterstitialListener = AtomicReference<InterstitialListener?>()

    val testSuiteRewardedListener = AtomicReference<RewardedListener?>()
}

/** Gives a shown ad's display the metadata its network's interceptor kept, or why there is none. */
class AdMetadataCallback(private val display: AdDisplay) : MetadataStore.MetadataCallback {
    override fun onSuccess(adMetadata: MetadataReport) {
        // The display's listener gets a Result, so missing metadata arrives as a failure value,
        // not as a thrown exception.
        display.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        display.reportAdMetadataListener.set(Result.failure(error))
    }
}
