package app.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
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

typealias InterstitialAdAdapter = BaseAdAdapter

typealias PmnCachedAd = BaseAdAdapter

typealias CachedAd3 = AppLovinInterstitialAdapter

typealias CachedAppLovinInterstitialAd = AppLovinInterstitialAdapter

val ApplovinRewardedAd.events get() = adDisplay

val MintegralInterstitialAd.muteMode get() = muted
