package app.mediation

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import org.json.JSONObject

// Names the mediation files use for types that stand under another name.

typealias SdkConfigurations = SdkConfiguration

typealias NetworkConfiguration = ConfigsByAdType

@Throws(BaseJsonMap.CyclicProviderException::class)
fun ConfigsByAdType.applyFallback(sdkConfiguration: SdkConfiguration) = applyConfigurations(sdkConfiguration)

typealias Parser = ExchangeEmptyMetadata.Factory

typealias JsonDefaults = ExchangeEmptyMetadata

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias DefaultValueMap<K, V> = BaseJsonMap

/** The map a [BaseJsonMap] falls back to. */
var BaseJsonMap.defaultValueProvider: BaseJsonMap?
    get() = parent
    set(value) {
        if (value != null) setDefaultValueProvider(value) else parent = null
    }

/** A map that only hands on the values of [defaults]. */
class DefaultValueProvider(defaults: BaseJsonMap) : BaseJsonMap() {
    init {
        setDefaultValueProvider(defaults)
    }
}

object JsonValueParser {
    object JsonValueFactory {
        fun create(json: JSONObject): ExchangeEmptyMetadata = ExchangeEmptyMetadata.fromJson(json)
    }
}

typealias TreeNode = DebugReport.TreeNode

typealias BackgroundSignal = PauseSignal

typealias StateStore = AdRequestBuilder

typealias MainThreadExecutor = app.logging.MainThreadExecutor2

typealias MainThreadExecutorImpl = MainThreadExecutor

typealias EventQueue = AdUnitConfig

typealias AnalyticsReporter = MediationEventReporter

typealias TimestampStore = FullscreenAdCloseTimestampTracker

typealias DataHolder = DeviceStore

typealias EventRequestFactory = DeviceInfoProvider

typealias PlacementsProvider = AdapterServices

typealias PlacementManagerHolder = AdapterStatusHolder

val AdapterStatusHolder.placementsHandler get() = getPlacementsHandler()

val AdapterStatusHolder.adapterPool get() = getAdapterPool()

val AdapterStatusHolder.backgroundExecutor get() = getBackgroundExecutor()

typealias ForegroundRunnableFactory = EventSenderFactory

typealias EventDispatcher2 = EventExecutor

typealias EventHandler = ResponseHandler

typealias ScheduledCallback = RunnableCallback

typealias ExchangeCallback = FallbackReason

typealias NetworkEntry = NetworkSnapshot

typealias AdapterReport = NetworkSnapshot

object NetworkListBuilder {
    fun build(adapters: List<NetworkAdapter>?, repository: AdapterStatusRepository, withLifecycle: Boolean): List<NetworkEntry> =
        buildAdapterReports(adapters, repository, withLifecycle).filterIsInstance<NetworkEntry>()
}

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias InterstitialTpnAdapter<A, B, C> = com.fyber.fairbid.mediation.abstr.CachedAd

typealias ChartboostRewardedListener = RewardedCachedAdCallback

val CachedInterstitialAd2.fetchResult get() = fetchFuture

var CachedInterstitialAd2.interstitialAd: com.chartboost.sdk.ads.Interstitial?
    get() = interstitial
    set(value) {
        interstitial = value
    }

val CachedRewardedVideoAd.ad get() = rewardedVideoAd

val VungleCachedRewardedVideoAd.placementId get() = instanceId

val VungleCachedRewardedVideoAd.adConfig get() = globalConfig

val OguryCachedInterstitialAd.ad get() = interstitialAd

val OguryCachedRewardedAd.ad get() = lazyAd

fun <V> SettableFuture<V>.getOrDefault(default: V): V = FutureUtils.getOrDefault(this, default)

fun FetchOptions.getInternalBannerOptions() = internalBannerOptions

val FetchOptions.adRequestId: String
    get() = requestId.toString()

fun MinSdkChecker.isMet(): Boolean = isSupported()

typealias BannerSizeHelper = AdUtils

fun AdUtils.testModeIdFor(context: Context): String? = getHashedDeviceId(context)

fun AdUtils.adaptiveSize(activity: Activity, screenUtils: ScreenUtils, options: InternalBannerOptions?): AdSize =
    getAdSize(activity, screenUtils, options)

/** Google's SDK shows AdMob's and Google Ad Manager's ads alike, so one interceptor reads both. */
typealias GamInterceptor = com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor

typealias AdMetadataProvider = MetadataProvider

/** AdMob's and Google Ad Manager's banners are the same view loaded the same way. */
typealias AdMobBannerLoader = GamCachedBanner

internal typealias AdViewListener = CachedBannerAdListener

/** AdMob's and Google Ad Manager's rewarded ads are the same ad. */
typealias AdMobRewardedLoader = AdMobCachedRewardedAd

typealias CachedAdMobRewardedAd = AdMobCachedRewardedAd

typealias CachedRewardedAd = AdMobCachedRewardedAd

/** AdMob's form of [GamNetworkAdapter.buildAdRequestBuilder], typed as the builder its caller loads with. */
@Suppress("UNCHECKED_CAST")
fun <T : AdRequest.Builder> GamNetworkAdapter.buildAdRequestBuilder(
    isPmn: Boolean = false,
    preloadFetchOptions: FetchOptions? = null,
    mediationRequest: MediationRequest? = null,
): T = buildAdRequestBuilder(isPmn, preloadFetchOptions, mediationRequest) as T

fun ByteArray.gunzipToString(): String = GzipUtils.gunzipToString(this)

typealias BiddingAdAdapter = AmazonBannerAd

typealias BiddingInterstitialAd = VerveInterstitialAdapterFetcher

typealias BaseCachedAdFetcher = DisplayableFetchAdapter<VerveInterstitialAdapter>

typealias ApsCachedAd = AbstractBidFetcher

fun PricePointListener.loadBidInfo(bidInfo: String, encodedPricePoint: String) = onPricePoint(bidInfo, encodedPricePoint)

fun AmazonBannerAd.fetchBannerAd(options: FetchOptions) = fetch(options)

/** An APS full-screen ad is reset by loading it again for its bid. */
typealias ResettableAdapter = AmazonInterstitialFetcher

fun AmazonInterstitialFetcher.reset() {
    startLoad()
}

val AdapterResetAction.instance: AdapterResetAction
    get() = this

typealias AdapterErrorReason = AdapterErrorType

val <Ad : com.bytedance.sdk.openadsdk.api.PangleAd> AdFetcher<Ad>.fetchedAd: Ad?
    get() = ad

typealias CachedBannerAd4 = IronSourceCachedBannerAd4

typealias PmnInterstitialLoader = InterstitialAdLoader

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias TPNAdapter<A, B> = BannerAdLoader

val RewardedLoader.fetchFuture: SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>
    get() = fetchResult

typealias HyprMXWrapper = HyprMxInitializer

val HyprMxInitializer.sdk
    get() = hyprMX

typealias InterstitialFetch = HyprMXCachedInterstitialAd

fun HyprMXCachedInterstitialAd.start() = load()

/** HyprMX's interstitial and rewarded fetches are its full-screen ads by placement name, while they load. */
typealias InterstitialStore = AdsCacheProvider

typealias RewardedStore = AdsCacheProvider

val AdsCacheProvider.fetches
    get() = loadingAds()
