/*
 * Connects the AppLovin SDK to the mediation layer. onInit reads and checks the sdk_key config
 * value, and onStart starts the SDK with it. performNetworkFetch then turns each fetch into a
 * zone-specific load whose future the caller waits on. Interstitial, rewarded and banner fetches
 * each build their own ad object, which wires a listener to the future; any other ad type goes to
 * unsupportedAdType. RequestErrors maps AppLovin load codes onto request failures. onInit must run
 * before onStart, and onStart before any fetch, because sdk is lateinit.
 */
package app.mediation

import android.content.Context
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinRewardedVideo
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import java.util.EnumSet

/** AppLovin: started with the config's SDK key; its zones' interstitials, rewarded videos and banners. */
class AppLovinAdapter : NetworkAdapter() {
    /**
     * Set only by onInit and null until then, so getCredentialsInfo reports "SDK key: null" if
     * called earlier.
     */
    private var sdkKey: String? = null
    /**
     * Assigned in onStart; a fetch before that throws UninitializedPropertyAccessException, as for
     * any unset lateinit property.
     */
    private lateinit var sdk: AppLovinSdk

    override fun getNetwork() = Network.APPLOVIN

    override fun getMarketingVersion(): String = AppLovinSdk.getVersion()

    override fun getMinimumSupportedVersion() = "11.0.0"

    override fun getCredentialsInfo() = listOf("SDK key: $sdkKey")

    /**
     * Negates isConfigEmpty for sdk_key, while onInit separately throws NOT_CONFIGURED for a null
     * or empty key.
     */
    override fun areCredentialsAvailable() = !isConfigEmpty("sdk_key")

    override fun getPermissions() = emptyList<String>()

    override fun getActivities() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    override fun getIconResource() = R.drawable.fb_ic_network_applovin

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_zone_id

    /**
     * True when classExists finds the AppLovin SDK entry class by its fully qualified name.
     */
    override fun isOnBoard() = Utils.classExists("com.applovin.sdk.AppLovinSdk")

    override fun getInterceptor(): AbstractInterceptor = AppLovinInterceptor

    override fun onInit() {
        sdkKey = configuration.getValue("sdk_key")
        // isNullOrEmpty rejects both a missing key and an empty string.
        if (sdkKey.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "AppLovin SDK key not present.")
        }
    }

    override fun onStart() {
        // Uses the application context from the context reference; sdkKey is non-null here only if
        // onInit ran first.
        sdk = AppLovinSdk.start(sdkKey, contextReference.applicationContext)
    }

    /**
     * Left empty, so consent is not passed on to the AppLovin SDK by this adapter.
     */
    override fun setGdprConsent(consent: Int) {
    }

    /**
     * Left empty, so the mute setting is not passed on to the AppLovin SDK by this adapter.
     */
    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // The network instance id is used as the AppLovin zone id for every ad type.
        val zoneId = fetchOptions.networkInstanceId
        val context = contextReference.applicationContext
        // One AdDisplay is built per fetch and handed to the ad object, which later reports its
        // show events on it.
        val adDisplay = AdDisplay.newBuilder().build()
        // Each branch returns a future at once, without waiting for the load.
        return when (fetchOptions.adType) {
            AdType.INTERSTITIAL -> SettableFuture.create<DisplayableFetchResult>().also {
                // For interstitials the future is created here and given to
                // AppLovinInterstitialAdapter, whose adListener is passed to sdk.loadAd.
                sdk.loadAd(zoneId, AppLovinInterstitialAdapter(zoneId, context, sdk, it, AppLovinInterceptor, adDisplay).adListener)
            }
            // Rewarded and banner ads create their own future and return it from load().
            AdType.REWARDED -> ApplovinRewardedAd(sdk, zoneId, context, AppLovinInterceptor, adDisplay).load()
            AdType.BANNER -> AppLovinCachedBannerAd(sdk, zoneId, context, adDisplay).load()
            else -> unsupportedAdType(fetchOptions.adType)
        }
    }
}

/** Maps AppLovin's load error codes to request failures. */
object RequestErrors {
    object RequestFailureMapper {
        /**
         * NO_FILL is the only code kept distinct; every other AppLovin code becomes UNKNOWN.
         */
        fun map(errorCode: Int): RequestFailure =
            if (errorCode == AppLovinErrorCodes.NO_FILL) RequestFailure.NO_FILL else RequestFailure.UNKNOWN
    }

    /**
     * The same mapper object exposed as a property, beside the toRequestFailure shortcut.
     */
    val requestFailureMapper = RequestFailureMapper

    fun toRequestFailure(errorCode: Int) = RequestFailureMapper.map(errorCode)
}

/** An AppLovin rewarded video of a zone; its listener completes [fetchResult] and reports the show to [adDisplay]. */
class ApplovinRewardedAd(
    sdk: AppLovinSdk,
    val instanceId: String,
    private val context: Context,
    override val metadataProvider: MetadataProvider,
    override val adDisplay: AdDisplay,
) : RewardedDisplayable<AppLovinRewardedVideo, Any, Any> {
    /**
     * Created once per ad object, so every call to load() returns this same future.
     */
    override val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    private val rewardedVideo = AppLovinRewardedVideo(sdk, instanceId)
    /**
     * One listener is shared by load and show; it is built with this ad, so it can reach
     * fetchResult and adDisplay.
     */
    private val listener = AppLovinRewardedListener(this)

    fun load(): SettableFuture<DisplayableFetchResult> {
        rewardedVideo.load(listener)
        return fetchResult
    }

    /**
     * Delegates to the SDK's isReady flag rather than to whether fetchResult is done.
     */
    override fun isAvailable() = rewardedVideo.isReady

    override fun show(): AdDisplay {
        // The same listener object fills all four callback slots of show.
        rewardedVideo.show(context, listener, listener, listener, listener)
        return adDisplay
    }
}

/** An AppLovin banner of a zone; once loaded, its view is shown as it is. */
class AppLovinCachedBannerAd(sdk: AppLovinSdk, zoneId: String, context: Context, val eventStreams: AdDisplay) : CachedAd {
    /**
     * Completed by the AppLovinCachedAdListener that load() builds with this ad.
     */
    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    private val view = AppLovinAdView(sdk, zoneId, context)

    fun load(): SettableFuture<DisplayableFetchResult> {
        // The load, click and display listeners are all set before loadNextAd starts the load.
        val listener = AppLovinCachedAdListener(this)
        view.setAdLoadListener(listener)
        view.setAdClickListener(listener)
        view.setAdDisplayListener(listener)
        view.loadNextAd()
        return fetchResult
    }

    /** A banner is handed out only once loaded. */
    override fun isAvailable() = true

    override fun show(): AdDisplay {
        // Sends the view wrapped at the wrapper's default WRAP_CONTENT size; the wrapper's destroy
        // callback destroys the AppLovin view.
        eventStreams.displayEventStream.sendEvent(DisplayResult(ViewBannerWrapper(view) { view.destroy() }))
        return eventStreams
    }
}
