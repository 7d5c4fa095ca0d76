/*
 * Maps alternate names onto the mediation types and members: typealiases, extension properties and
 * functions that read or write one real member, and objects grouping forwarding calls. Several
 * names often share one member, e.g. isImmediate, isAutoRequest and details all read
 * InstanceFetch.fromCache. A few entries do more than forward: awaitAll joins boolean futures,
 * publish checks a callback event before sending, customParams adds instead of replacing,
 * mediationAnalysis yields null until the adapter repository is ready, and defaultValueProvider
 * links or unlinks a map's fallback.
 */
package app.mediation

import android.app.Activity
import android.content.Context
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import org.json.JSONObject
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

// Names the mediation files use for types that stand under another name.

typealias SdkConfigurations = SdkConfiguration

typealias NetworkConfiguration = ConfigsByAdType

@Throws(BaseJsonMap.CyclicProviderException::class)
fun ConfigsByAdType.applyFallback(sdkConfiguration: SdkConfiguration) = applyConfigurations(sdkConfiguration)

typealias Parser = JsonConfigMap.Factory

typealias JsonDefaults = JsonConfigMap

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias DefaultValueMap<K, V> = BaseJsonMap

/** The map a [BaseJsonMap] falls back to. */
var BaseJsonMap.defaultValueProvider: BaseJsonMap?
    get() = parent
    set(value) {
        // Setting links through setDefaultValueProvider, while clearing writes parent = null
        // directly; reading returns parent, so both directions use the same field.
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
        /**
         * Only parses; AdUnitInfo.fromJson shows the second step, setDefaultValueProvider on the
         * parsed map, that attaches the ad type's defaults.
         */
        fun create(json: JSONObject): JsonConfigMap = JsonConfigMap.fromJson(json)
    }
}

typealias TreeNode = DebugReport.TreeNode

typealias OnSizeChangeListener = com.fyber.fairbid.common.banner.BannerWrapper.OnSizeChangeListener

typealias BackgroundSignal = PauseSignal

typealias StateStore = BannerListeners

/**
 * Points at the app.logging executor, which posts each task to the main looper;
 * MainThreadExecutorImpl below names the same class.
 */
typealias MainThreadExecutor = app.logging.MainThreadExecutor

typealias MainThreadExecutorImpl = MainThreadExecutor

typealias EventQueue = AutoRequestController

typealias AnalyticsReporter = MediationEventReporter

typealias TimestampStore = FullscreenAdCloseTimestampTracker

typealias DataHolder = DeviceStore

typealias EventRequestFactory = DeviceInfoProvider

typealias PlacementsProvider = AdapterServices

val PlacementManagerHolder.placementsHandler get() = getPlacementsHandler()

val PlacementManagerHolder.adapterPool get() = getAdapterPool()

val PlacementManagerHolder.backgroundExecutor get() = getBackgroundExecutor()

typealias ForegroundRunnableFactory = EventSenderFactory

typealias EventHandler = ResponseHandler

typealias ScheduledCallback = RunnableCallback

typealias NetworkEntry = NetworkSnapshot

typealias AdapterReport = NetworkSnapshot

object NetworkListBuilder {
    /**
     * filterIsInstance keeps only the elements that are NetworkSnapshot, so any other kind of
     * report buildAdapterReports returns is dropped.
     */
    fun build(adapters: List<NetworkAdapter>?, repository: AdapterStatusRepository, withLifecycle: Boolean): List<NetworkEntry> =
        buildAdapterReports(adapters, repository, withLifecycle).filterIsInstance<NetworkEntry>()
}

// The placement request's names (PlacementRequest, WaterfallRequest, NonTraditionalNetworksRequest, AuctionAgent,
// AuctionProcessor) for the types and members that stand under other names.

val PlacementRequestResult.timeStartedAt get() = startTime

/**
 * timeFinishedAt and getFillTime further down both read fillTime.
 */
val PlacementRequestResult.timeFinishedAt get() = fillTime

val PlacementRequestResult.waterfallAuditResult get() = auditResult

val PlacementRequestResult.auctionResponse get() = waterfall

val PlacementRequestResult.exchangeFallback get() = fillResult

/**
 * winner, fillInstance and getNetworkResult all read networkResult, so they are equal for any
 * result.
 */
val PlacementRequestResult.winner get() = networkResult

val PlacementRequestResult.winnerSource get() = requestType

val PlacementRequestResult.fallbackSource get() = fallbackType

/**
 * isFill and hasFill further down both ask hasSuccessfulFetch, so the two agree for every result.
 */
fun PlacementRequestResult.isFill() = hasSuccessfulFetch()

/** The instance that filled the request, if one did. */
fun PlacementRequestResult.fillInstance() = networkResult

val PlacementRequestResult.RequestType.fallbackName get() = bidPath

typealias AuctionResponse = FetchResultWrapper

typealias WaterfallAuctionResponse = TmnFetchResult

typealias ProgrammaticAuctionResponse = PmnAuctionResult

typealias ProgrammaticAuctionResult = PmnAuctionResult

typealias NoFillAuctionResponse = NoFillAuctionResult

val FetchResultWrapper.bidInfo: BidInfo? get() = auctionData

val PmnAuctionResult.bidInfo: BidInfo get() = auctionData

val PmnAuctionResult.networkModels get() = programmaticNetworks

typealias ExchangeFallback = FillResult

typealias PlacementHolder = PlacementRequest

typealias AdContext = PlacementRequest

/**
 * Starting an auction cancels the exchange fallback held in this FillResult; the name tells the
 * moment, the call is cancel().
 */
fun FillResult.onAuctionStarted() = cancel()

/**
 * Typed nullable, so callers must handle a fallback without a price.
 */
fun FillResult.getFallbackPrice(): Number? = getPrice()

fun FillResult.hasFallbackMarkup() = isReady()

fun FillResult.getResult(mediationRequest: MediationRequest, handler: ExchangeResultHandler) = loadResult(mediationRequest, handler)

fun FillResult.getAuctionResponse(): FetchResultWrapper? = getAd()

/**
 * The message goes out at debug level.
 */
fun DescriptorLogger.log(message: String) = debug(message)

typealias AdUnit = AdUnitInfo

/**
 * number and sortOrder below both return id, as AdUnitInfo's own source does.
 */
val AdUnitInfo.number get() = id

typealias AdUnitDetails = AdUnitSource

typealias FetchHandle = InstanceFetch

val InstanceFetch.startedAt get() = startTime

val InstanceFetch.future get() = fetchResultFuture

val InstanceFetch.resultFuture get() = fetchResultFuture

/**
 * isImmediate, isAutoRequest and details are three names for fromCache and always return the same
 * value.
 */
val InstanceFetch.isImmediate get() = fromCache

val InstanceFetch.isAutoRequest get() = fromCache

val InstanceFetch.details get() = fromCache

var WaterfallRequest.Builder.clockHelper: Utils.ClockHelper
    get() = clock
    set(value) {
        clock = value
    }

val WaterfallRequest.waterfallAuditFuture get() = resultFuture

val WaterfallRequest.traditionalNetworks get() = entries

fun NonTraditionalNetworksRequest.makeRequest() = requestNetworks()

val NonTraditionalNetworksRequest.pendingFetches get() = instanceFetches

/**
 * Goes to the companion's broadcastStatus; price is optional and passed on as given, null
 * included.
 */
fun NonTraditionalNetworksRequest.Companion.notifyResult(network: NetworkModel, status: WaterfallRequest.NetworkStatus, price: Double?) =
    broadcastStatus(network, status, price)

typealias FetchOutcomes = FetchStatusMapper

/**
 * Maps one fetch result to a waterfall network status through toNetworkStatus.
 */
fun FetchStatusMapper.from(result: FetchResult) = toNetworkStatus(result)

/**
 * The cast is unchecked: generics are erased at runtime, so a wrong element type would only show
 * when the future's value is read.
 */
internal fun AuctionProcessor.loadProgrammatic(response: PmnAuctionResult): SettableFuture<NetworkResult> =
    @Suppress("UNCHECKED_CAST") (processProgrammaticResponse(response) as SettableFuture<NetworkResult>)

/**
 * Same unchecked cast as loadProgrammatic, for the exchange response.
 */
internal fun AuctionProcessor.loadMarketplace(response: MarketplaceAuctionResult): SettableFuture<NetworkResult> =
    @Suppress("UNCHECKED_CAST") (processExchangeResponse(response) as SettableFuture<NetworkResult>)

/**
 * Forwards every argument unchanged and in the same order to startAuction.
 */
fun AuctionAgent.runAuction(
    auctionUrl: String,
    auctionTimeoutSeconds: Int,
    waterfallAuditResult: WaterfallAuditResult,
    disableMarketplace: Boolean,
    userSessionTracker: UserSessionTracker,
    trackingIDsUtils: TrackingIdsUtils,
    privacyStore: AppInfo,
) = startAuction(auctionUrl, auctionTimeoutSeconds, waterfallAuditResult, disableMarketplace, userSessionTracker, trackingIDsUtils, privacyStore)

val WaterfallAuditResult.auditTime get() = waterfallTimeFinishedAt

val NetworkModel.extras get() = instanceData

typealias AuctionResponseException = HttpException

typealias AuctionBodyParseException = ParsingException

/** Waits for all the futures; fails as the first of them fails. */
fun List<SettableFuture<Boolean>>.awaitAll(executor: Executor): SettableFuture<*> {
    // all completes with Unit once every future has succeeded, or exceptionally with a reported
    // error.
    val all = SettableFuture.create<Unit>()
    // Atomic because the listeners run on executor and may finish concurrently; each success takes
    // one off.
    val left = AtomicInteger(size)
    // An empty list completes at once, since no listener would ever count down to zero.
    if (isEmpty()) all.set(Unit)
    // A failure never decrements left, so after any failure the count can't reach zero and all is
    // never set to Unit. E.g. three futures: two succeed (left goes 3 to 1), the third fails, and
    // all fails with that error.
    forEach { future ->
        future.addListener({ _, error -> if (error != null) all.setException(error) else if (left.decrementAndGet() == 0) all.set(Unit) }, executor)
    }
    return all
}

object DebugFormatter {
    /**
     * Section and the functions below only forward to DebugReport's tree nodes and box; nothing is
     * formatted here.
     */
    typealias Section = DebugReport.TreeNode

    fun networkResultSection(networkResult: NetworkResult) = DebugReport.networkResultNode(networkResult)

    fun mediationRequestSection(mediationRequest: MediationRequest?) = DebugReport.requestNode(mediationRequest)

    fun timingSection(description: String, startTime: Long, endTime: Long) = DebugReport.timingNode(description, startTime, endTime)

    fun formatReport(topic: String?, body: String?) = DebugReport.buildBox(topic, body)
}

/**
 * format is render under another name.
 */
fun DebugReport.TreeNode.format() = render()

object ReportFormatter {
    fun formatNetworks(label: String, models: List<NetworkModel>?, showNone: Boolean) = NetworkListFormatter.format(label, models, showNone)
}

object FetchOptionsHelper {
    /**
     * describe and describeAdType both return the options' ad type name; neither adds more detail.
     */
    @JvmStatic
    fun describe(options: FetchOptions) = options.getAdTypeName()

    @JvmStatic
    fun describeAdType(options: FetchOptions) = options.getAdTypeName()
}

object MediationEventHelper {
    /** [event] with the auto-requesting state of the request's placement; like createRequestEvent, for a record already made. */
    fun applyRequestInfo(
        eventType: Constants.AdType?,
        expression: String,
        request: MediationRequest,
        reporter: MediationEventReporter,
        event: EventRecord,
        adType: Constants.AdType,
    ): EventRecord {
        // Only checks eventType against null, failing with IllegalArgumentException naming
        // expression; the event is built from the adType argument, not from eventType.
        requireNotNull(eventType) { "$expression must not be null" }
        // with(reporter) puts the reporter in scope as receiver, which the call on event needs.
        return with(reporter) { event.withAutoRequestingState(adType, request.placementId) }
    }
}

fun EventPublisher.publish(sender: EventExecutor, callbackEvent: EventRecord?, name: String, payload: EventRecord, isDebug: Boolean) {
    // A null callbackEvent fails with IllegalArgumentException reading "<name> must not be null"
    // and nothing is sent; otherwise callbackEvent is only checked, and payload is what goes out.
    requireNotNull(callbackEvent) { "$name must not be null" }
    sender.send(payload, isDebug)
}

/**
 * EventType, AnalyticsEventType, Event and MediationEventType all name AnalyticsEvent.
 */
typealias EventType = AnalyticsEvent

/** The event's custom parameters; setting some (a show's custom parameters) adds them. */
var EventRecord.customParams: MutableMap<String, Any?>
    get() = customParameters
    set(value) {
        // putAll merges: keys already present take the new values and the rest stay, so assigning
        // never removes a parameter. E.g. {a=1} then customParams = {b=2} leaves {a=1, b=2}.
        customParameters.putAll(value)
    }

/**
 * The live customParameters map, the same one that extras and params further down return.
 */
val EventRecord.attributes get() = customParameters

/**
 * mediationRequestData, data and placementData all read and write requestInfo.
 */
var EventRecord.mediationRequestData: PlacementEventData?
    get() = requestInfo
    set(value) {
        requestInfo = value
    }

/**
 * adUnitData, instanceData and networkInstance all write networkInfo, so setting one replaces what
 * another set.
 */
var EventRecord.adUnitData: EventSource?
    get() = networkInfo
    set(value) {
        networkInfo = value
    }

var EventRecord.instanceData: EventSource?
    get() = networkInfo
    set(value) {
        networkInfo = value
    }

/**
 * isStopped reads and writes resetInterval, so stopping a task and resetting its interval are the
 * same flag.
 */
var RetryTask.isStopped: Boolean
    get() = resetInterval
    set(value) {
        resetInterval = value
    }

val AutoRequestController.schedulers get() = retryTasksByPlacement

val AutoRequestController.executor get() = scheduledExecutor

/**
 * True when auto-requesting is enabled for the placement of that ad type, as isPlacementEnabled
 * decides.
 */
fun AutoRequestController.shouldAutoRequest(placementId: Int, adType: Constants.AdType) = isPlacementEnabled(placementId, adType)

// MediationEventReporter's members as the request files call them.

fun MediationEventReporter.withPlacement(event: EventRecord, adType: Constants.AdType, placementId: Int) =
    event.withAutoRequestingState(adType, placementId)

/**
 * withPlacement, withAutoRequestingState, createEvent and withAdTypeAndPlacement all make the same
 * call on event.
 */
fun MediationEventReporter.withAutoRequestingState(event: EventRecord, adType: Constants.AdType, placementId: Int) =
    event.withAutoRequestingState(adType, placementId)

fun MediationEventReporter.reportFetchSuccess(request: MediationRequest, model: NetworkModel, latency: Long, cached: Boolean, age: Long) =
    reportTpnFetchFill(request, model, latency, cached, age)

fun MediationEventReporter.reportFetchFailure(
    request: MediationRequest, model: NetworkModel, latency: Long, cached: Boolean, age: Long, errorMessage: String?,
) = reportTpnFetchNoFill(request, model, latency, cached, age, errorMessage)

fun MediationEventReporter.reportFetchTimeout(request: MediationRequest, model: NetworkModel, latency: Long, cached: Boolean) =
    reportTpnFetchTimeout(request, model, latency, cached)

/**
 * A non-traditional timeout goes through the same reportTpnFetchTimeout call with the same
 * arguments as a traditional one, so the two events match.
 */
fun MediationEventReporter.reportNonTraditionalTimeout(request: MediationRequest, model: NetworkModel, latency: Long, cached: Boolean) =
    reportTpnFetchTimeout(request, model, latency, cached)

/** A network with no adapter in the pool and no start failure on record was not configured. */
fun MediationEventReporter.reportAdapterNotStarted(request: MediationRequest, model: NetworkModel, reason: AdapterErrorType?) =
    reportTpnAdapterNotStarted(request, model, reason ?: AdapterErrorType.NOT_CONFIGURED)

fun MediationEventReporter.reportUnsupportedAdType(request: MediationRequest, model: NetworkModel, errorMessage: String) =
    reportTpnUnsupportedAdType(request, model, errorMessage)

fun MediationEventReporter.sendWaterfallWinnerFallback(
    model: NetworkModel, adUnit: AdUnitInfo, request: MediationRequest, reason: FallbackReason, fallbackName: String,
) = reportAuctionFallback(model, adUnit, request, reason, fallbackName)

fun MediationEventReporter.reportPmnLoadFailure(
    model: NetworkModel, placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo?,
    errorMessage: String, latency: Long,
) = reportPmnLoadError(model, placement, adUnit, request, bidInfo, errorMessage, latency)

fun MediationEventReporter.reportFmpLoadFailure(
    placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo?, errorMessage: String,
    latency: Long, isFallback: Boolean,
) = reportFmpLoadError(placement, adUnit, request, bidInfo, errorMessage, latency, isFallback)

/**
 * addPlacementRequestDetails and applyPlacementRequestResult both reach the companion's
 * applyPlacementRequestResult on the event.
 */
fun MediationEventReporter.Companion.addPlacementRequestDetails(event: EventRecord, result: PlacementRequestResult) =
    with(MediationEventReporter) { event.applyPlacementRequestResult(result) }

/**
 * toRequestData, requestInfo and createRequestInfo all build the same request info from the
 * request.
 */
fun MediationEventReporter.Companion.toRequestData(request: MediationRequest) =
    with(MediationEventReporter) { request.createRequestInfo() }

fun MediationEventReporter.Companion.requestInfo(request: MediationRequest) =
    with(MediationEventReporter) { request.createRequestInfo() }

fun MediationEventReporter.Companion.networkInfo(model: NetworkModel) =
    with(MediationEventReporter) { model.createNetworkInfo() }

/**
 * A null networkResult gives a null receiver to createNetworkInfo, which accepts a nullable
 * receiver, so that extension decides what a missing network yields.
 */
fun MediationEventReporter.Companion.toInstanceData(networkResult: NetworkResult?) =
    with(MediationEventReporter) { networkResult?.networkModel.createNetworkInfo() }

/** The user's session, which the request events carry. */
val MediationEventReporter.sessionProvider get() = PlacementManagerHolder.container.userSessionTracker

/** The app's state, which the fetch events carry. */
val MediationEventReporter.contextInfoProvider get() = ContextInfoProvider(PlacementManagerHolder.container.contextRef)

val Utils.ClockHelper.currentTimeMillis get() = currentTime

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias InterstitialTpnAdapter<A, B, C> = com.fyber.fairbid.mediation.abstr.CachedAd

typealias ChartboostRewardedListener = ChartboostRewardedCallback

val ChartboostInterstitialCachedAd.fetchResult get() = fetchFuture

var ChartboostInterstitialCachedAd.interstitialAd: com.chartboost.sdk.ads.Interstitial?
    get() = interstitial
    set(value) {
        interstitial = value
    }

val MetaCachedRewardedVideoAd.ad get() = rewardedVideoAd

val VungleCachedRewardedVideoAd.placementId get() = instanceId

val VungleCachedRewardedVideoAd.adConfig get() = globalConfig

val OguryCachedInterstitialAd.ad get() = interstitialAd

val OguryCachedRewardedAd.ad get() = lazyAd

val ProgrammaticSessionInfo.programmaticName: String? get() = networkName

val ProgrammaticSessionInfo.sessionId: String? get() = sessionData

/**
 * InterstitialAdAdapter and PmnCachedAd both name BaseAdAdapter.
 */
typealias InterstitialAdAdapter = BaseAdAdapter

typealias PmnCachedAd = BaseAdAdapter

typealias CachedAppLovinInterstitialAd = AppLovinInterstitialAdapter

val ApplovinRewardedAd.events get() = adDisplay

val MintegralInterstitialAd.muteMode get() = muted

// The test suite's names for the service holder's members and the events it sends.

val PlacementManagerHolder.utils get() = getClockHelper()

val PlacementManagerHolder.settingsProvider get() = getScreenUtils()

val PlacementManagerHolder.mediationConfig get() = getMediationConfig()

val PlacementManagerHolder.configurationStore get() = getMediationConfig()

val PlacementManagerHolder.loadManager get() = getIdUtils()

val PlacementManagerHolder.adapterStatusRepository get() = getAdapterStatusRepository()

val PlacementManagerHolder.mainThreadExecutor get() = getMainThreadExecutor()

val PlacementManagerHolder.components get() = this

/**
 * The Supplier calls getMediationEventReporter on each get(), so it returns the reporter
 * registered at that time.
 */
val PlacementManagerHolder.reporterHolder get() = java.util.function.Supplier { getMediationEventReporter() }

/**
 * analyticsReporter(), mediationEventReporter(), getReporter() and the reporterHolder supplier all
 * reach getMediationEventReporter.
 */
fun PlacementManagerHolder.analyticsReporter() = getMediationEventReporter()

fun PlacementManagerHolder.mediationEventReporter() = getMediationEventReporter()

fun PlacementManagerHolder.getReporter() = getMediationEventReporter()

fun PlacementManagerHolder.placementsHandler() = getPlacementsHandler()

/**
 * Builds a new AdapterStatusPublisher around the repository on every call.
 */
fun PlacementManagerHolder.adapterStatus() = AdapterStatusPublisher(getAdapterStatusRepository())

fun PlacementManagerHolder.executor(): Executor = getMainThreadExecutor()

/**
 * mediationEventReporter, eventReporter and eventReporter() all return analyticsReporter.
 */
val ServiceLocator.mediationEventReporter get() = analyticsReporter

val ServiceLocator.eventReporter get() = analyticsReporter

fun ServiceLocator.eventReporter() = analyticsReporter

val ServiceLocator.contextReference get() = contextRef

object ServiceRegistry {
    /**
     * Returns the PlacementManagerHolder object itself, so its members are reached through this
     * name.
     */
    val analytics get() = PlacementManagerHolder
}

/** The networks the start looked at for the test suite, once the adapter pool has started them; null before. */
val PlacementsHandler.mediationAnalysis: MediationAnalysis?
    get() = PlacementManagerHolder.getAdapterStatusRepository().takeIf { it.getReady().isDone }
        ?.let { MediationAnalysis(java.util.LinkedList(it.all())) }

/**
 * value returns the receiver itself, as the UserSessionTracker one below does.
 */
val FetchResult.Factory.value get() = this

val UserSessionTracker.value get() = this

typealias AnalyticsEventType = AnalyticsEvent

typealias Event = AnalyticsEvent

typealias MediationEventType = AnalyticsEvent

/**
 * AnalyticsEventSender, EventSending and EventDispatcher all name EventPublisher.
 */
typealias AnalyticsEventSender = EventPublisher

typealias EventSending = EventPublisher

typealias EventDispatcher = EventPublisher

/**
 * send and dispatch are two names for publish, with the same null check.
 */
fun EventPublisher.send(sender: EventExecutor, callbackEvent: EventRecord?, name: String, payload: EventRecord, isDebug: Boolean) =
    publish(sender, callbackEvent, name, payload, isDebug)

fun EventPublisher.dispatch(sender: EventExecutor, callbackEvent: EventRecord?, name: String, payload: EventRecord, isDebug: Boolean) =
    publish(sender, callbackEvent, name, payload, isDebug)

/**
 * With a BlockingEventSender this resolves to dispatch above and then to the EventExecutor form of
 * publish, where the check and the send happen; it does not call itself.
 */
fun EventPublisher.publish(sender: BlockingEventSender, callbackEvent: EventRecord?, name: String, payload: EventRecord, isDebug: Boolean) =
    dispatch(sender, callbackEvent, name, payload, isDebug)

fun EventRecord.EventFactory.createEvent(type: AnalyticsEvent) = create(type)

var EventRecord.networkInstance: EventSource?
    get() = networkInfo
    set(value) {
        networkInfo = value
    }

var EventRecord.data: PlacementEventData?
    get() = requestInfo
    set(value) {
        requestInfo = value
    }

var EventRecord.placementData: PlacementEventData?
    get() = requestInfo
    set(value) {
        requestInfo = value
    }

/**
 * isAutomatic and isEnabled share autoRequest, so setting either changes both.
 */
var PlacementEventData.isAutomatic: Boolean?
    get() = autoRequest
    set(value) {
        autoRequest = value
    }

var PlacementEventData.isEnabled: Boolean?
    get() = autoRequest
    set(value) {
        autoRequest = value
    }

object AdTypeMapper {
    /**
     * map, toCode and toEventAdTypeId all give the same string from toAdTypeDTO.
     */
    fun map(adType: Constants.AdType): String = adType.toAdTypeDTO()

    fun toCode(adType: Constants.AdType): String = adType.toAdTypeDTO()
}

fun toEventAdTypeId(adType: Constants.AdType): String = adType.toAdTypeDTO()

/** Tells that a network's detail screen was shown. */
fun MediationEventReporter.sendTestSuiteNetworkScreenShown(networkName: String) {
    // A new event per call, built from the reporter's own factory and sent with isDebug false.
    val event = eventFactory.create(AnalyticsEvent.TEST_SUITE_NETWORK_SCREEN_SHOWN)
    event.networkInstance = NetworkInstance(networkName, null)
    eventSender.send(event, false)
}

fun AdapterRegistry.getPlacement(name: String?) = findPlacement(name)

fun PlacementSearcher.getBackgroundHandler() = backgroundHandler

fun PlacementSearcher.getMainThreadHandler() = mainThreadHandler

fun PlacementSearcher.getSourceList() = sourceList

fun PlacementSearcher.getCurrentState() = currentState

fun PlacementSearcher.setCurrentState(task: PlacementSearcher.SearchTask) {
    // Replaces the search's current state with the given task; the old one is not consulted.
    currentState = task
}

/** The ad unit with only [networks]; it keeps no list of other networks. */
fun AdUnitInfo.copy(@Suppress("UNUSED_PARAMETER") otherNetworks: List<NetworkModel>, networks: List<NetworkModel>) =
    copy(networks = networks)

val AdUnitInfo.sortOrder get() = id

/**
 * auctionId is the auction URL string, not a number.
 */
val AdUnitInfo.auctionId get() = auctionUrl

/** Why the adapter did not start, as the network's detail screen tells it. */
val com.fyber.fairbid.mediation.abstr.AdapterException.reason get() = errorType

/**
 * Lowercases and turns underscores into spaces, e.g. SDK_NOT_FOUND gives "sdk not found", where
 * value gives "sdk_not_found".
 */
val AdapterErrorType.description: String get() = name.lowercase().replace('_', ' ')

val com.fyber.fairbid.common.lifecycle.DisplayResult.Error.description: String? get() = errorMessage

// The placement screen's names for what the request posts on the test suite's bus.

object Waterfall {
    /**
     * Typealiases nested in an object let call sites write Waterfall.WaterfallLineItemState and
     * Waterfall.WaterfallFinishState.
     */
    typealias WaterfallLineItemState = WaterfallRequest.StatusEvent

    typealias WaterfallFinishState = WaterfallRequest.AuditOutcome
}

val WaterfallRequest.StatusEvent.fetchStatusDuringWaterfall get() = status

val WaterfallRequest.StatusEvent.networkInstanceId get() = instanceId

internal val AuctionProcessor.PmnLoadStatus.loadState get() = status

val NonTraditionalNetworksRequest.StatusRecord.fetchStatus get() = fetchStatusDuringWaterfall

// The placement screens' names for what the show step holds.

/** Runs [action] on the main thread a moment later, as the placement screens post their card updates. */
fun PlacementDetailsFragment.runDelayed(action: () -> Unit) = PlacementDetailsFragment.postDelayedOnMainThread(action)

/** The test suite's banner placement screen's slot on the banner listeners (the host's is listenerRef). */
val BannerListeners.callback get() = secondaryListenerRef

// The show's names (WaterfallShowCallback, TrackingEventReporter, RewardListener, BaseLifecycleEventConsumer,
// BannerController, BannerEventForwarder, AdTransparencyEventReporter, the banner containers).

typealias LifecycleEvents = AdEvents

typealias AdEvent = AdEvents.AdEvent

typealias AdDisplayEvent = AdEvents.AdDisplayEvent

typealias ImpressionEvent = AdEvents.ImpressionEvent

typealias AdLoadedEvent = AdEvents.AdLoadedEvent

typealias AdShowLifecycleEvent = AdEvents.AdDisplayEvent

typealias AdShowResultEvent = AdEvents.ImpressionEvent

typealias AdDisplayResult = BannerDisplayResult

val AdEvents.AdDisplayEvent.display get() = adDisplay

val AdEvents.AdDisplayEvent.request get() = mediationRequest

val AdEvents.AdDisplayEvent.fetchResult: FetchResultInfo? get() = placementShow

/**
 * options returns the event itself.
 */
val AdEvents.AdDisplayEvent.options get() = this

/**
 * handled, shown, dismissed and isSilent all read isImpressionOnly, which is true only for an
 * event without a display.
 */
val AdEvents.AdDisplayEvent.handled get() = isImpressionOnly

val AdEvents.AdDisplayEvent.shown get() = isImpressionOnly

val AdEvents.AdDisplayEvent.dismissed get() = isImpressionOnly

val AdEvents.AdDisplayEvent.isSilent get() = isImpressionOnly

/**
 * storeResult, placementResult, placement and auctionResult all return result.
 */
val FetchResultInfo.storeResult get() = result

val FetchResultInfo.placementResult get() = result

val FetchResultInfo.placement get() = result

val FetchResultInfo.auctionResult get() = result

val FetchResultInfo.fetchTime get() = fetchedAt

fun FetchResultInfo.getAdType() = adType()

fun FetchResultInfo.getPlacementId() = placementId()

fun FetchResultInfo.getShowStartTime() = showStartTime

fun FetchResultInfo.getShowOptions() = showOptions

fun PlacementRequestResult.getFillTime() = fillTime

fun PlacementRequestResult.getRequestType() = requestType

fun PlacementRequestResult.getNetworkResult() = networkResult

fun PlacementRequestResult.hasFill() = hasSuccessfulFetch()

/**
 * getFallback reads isFallback; getLabel reads bidPath, the same value fallbackName gives.
 */
fun PlacementRequestResult.RequestType.getFallback() = isFallback

fun PlacementRequestResult.RequestType.getLabel() = bidPath

typealias TrackingUrlInfo = MediationIds

fun BidInfo.getMediationIds() = getTrackingIds()

fun MediationIds.getImpressionUrl() = impression

fun MediationIds.getClickUrl() = click

/** A rewarded ad's completion URL. */
fun MediationIds.getRewardUrl() = completion

val EventRecord.extras get() = customParameters

val EventRecord.params get() = customParameters

/**
 * auctionInfo and mediationIds both hold auctionData.
 */
var EventRecord.auctionInfo: AuctionData?
    get() = auctionData
    set(value) {
        auctionData = value
    }

var EventRecord.mediationIds: AuctionData?
    get() = auctionData
    set(value) {
        auctionData = value
    }

/**
 * A LinkedHashMap keeps parameters in insertion order and allows null values.
 */
typealias CustomParams = LinkedHashMap<String, Any?>

fun MediationEventReporter.createEvent(event: EventRecord, adType: Constants.AdType, placementId: Int) =
    event.withAutoRequestingState(adType, placementId)

fun MediationEventReporter.withAdTypeAndPlacement(event: EventRecord, adType: Constants.AdType, placementId: Int) =
    event.withAutoRequestingState(adType, placementId)

fun MediationEventReporter.Companion.createRequestInfo(request: MediationRequest) =
    with(MediationEventReporter) { request.createRequestInfo() }

fun MediationEventReporter.Companion.createNetworkInfo(model: NetworkModel?) =
    with(MediationEventReporter) { model.createNetworkInfo() }

fun MediationEventReporter.Companion.applyPlacementRequestResult(event: EventRecord, result: PlacementRequestResult) =
    with(MediationEventReporter) { event.applyPlacementRequestResult(result) }

fun MediationEventReporter.Companion.putAgeAndLatency(event: EventRecord, placementShow: FetchResultInfo, latency: Long, age: Long) =
    with(MediationEventReporter) { event.putAgeAndLatency(placementShow, latency, age) }

/**
 * Takes the same route as publish for a BlockingEventSender: dispatch, then the EventExecutor form
 * of publish.
 */
fun EventPublisher.sendEvent(sender: BlockingEventSender, callbackEvent: EventRecord?, name: String, payload: EventRecord, isDebug: Boolean) =
    dispatch(sender, callbackEvent, name, payload, isDebug)

typealias AnalyticsEventHelper = MediationEventHelper

/**
 * Forwards every argument to applyRequestInfo, so eventType is null-checked there.
 */
fun MediationEventHelper.withAdType(
    eventType: Constants.AdType?,
    expression: String,
    request: MediationRequest,
    reporter: MediationEventReporter,
    event: EventRecord,
    adType: Constants.AdType,
) = applyRequestInfo(eventType, expression, request, reporter, event, adType)

fun getImpressionDataSafely(event: AdEvents.AdDisplayEvent, sessionTracker: UserSessionTracker, withPricing: Boolean) =
    BaseLifecycleEventConsumer.createImpressionData(event, sessionTracker, withPricing)

val FullscreenAdCloseTimestampTracker.closeTimestamps get() = adClosedTimestamps

var RetryTask.stopped: Boolean
    get() = resetInterval
    /**
     * The JVM name keeps this setter from clashing with isStopped's, which would also compile to
     * setStopped(boolean) on RetryTask.
     */
    @JvmName("setStoppedFlag")
    set(value) {
        resetInterval = value
    }

val RetryTask.future get() = scheduledFuture

/**
 * placementManager(), placementManager, placementsHandler() and placementsHandler all return
 * getPlacementsHandler().
 */
fun PlacementManagerHolder.placementManager() = getPlacementsHandler()

val PlacementManagerHolder.placementManager get() = getPlacementsHandler()

/**
 * Reads container.fairBidState on each call, so it reflects the current state.
 */
fun PlacementManagerHolder.getState() = container.fairBidState

/** The placements are loaded once the start went through. */
val FairBidState.isLoaded get() = isStarted

typealias ViewGroupBannerContainer = UserViewBannerContainer

typealias DefaultBannerContainer = DirectPopupContainer

fun ScreenUtils.isTablet() = isTablet

internal val TrackingEventReporter.analyticsReporter get() = tracker

/**
 * The default is chosen by FutureUtils.getOrDefault; this only makes it callable on the future.
 */
fun <V> SettableFuture<V>.getOrDefault(default: V): V = FutureUtils.getOrDefault(this, default)

fun FetchOptions.getInternalBannerOptions() = internalBannerOptions

/**
 * requestId is turned into a string with toString, whatever its type.
 */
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

/**
 * internal, so this name is usable only within its module.
 */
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

/**
 * The bytes go to GzipUtils, which returns the inflated content as a string.
 */
fun ByteArray.gunzipToString(): String = GzipUtils.gunzipToString(this)

typealias BiddingInterstitialAd = AmazonInterstitialAdapterFactory

typealias BaseCachedAdFetcher = DisplayableFetchAdapter<AmazonInterstitialAdapter>

typealias ApsCachedAd = AbstractBidFetcher

/**
 * The bid info and the encoded price point go to onPricePoint in that order.
 */
fun PricePointListener.loadBidInfo(bidInfo: String, encodedPricePoint: String) = onPricePoint(bidInfo, encodedPricePoint)

fun AmazonBannerAd.fetchBannerAd(options: FetchOptions) = fetch(options)

/** An APS full-screen ad is reset by loading it again for its bid. */
typealias ResettableAdapter = AmazonInterstitialFetcher

/**
 * Resetting is loading anew: startLoad is the whole of it.
 */
fun AmazonInterstitialFetcher.reset() {
    startLoad()
}

/**
 * Returns the receiver, so instance is the same object it is read on.
 */
val AdapterResetAction.instance: AdapterResetAction
    get() = this

typealias AdapterErrorReason = AdapterErrorType

/**
 * Generic over the Pangle ad type; the fetcher's ad is typed nullable.
 */
val <Ad : com.bytedance.sdk.openadsdk.api.PangleAd> AdFetcher<Ad>.fetchedAd: Ad?
    get() = ad

typealias CachedBannerAd4 = IronSourceCachedBannerAd

typealias PmnInterstitialLoader = InterstitialAdLoader

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias TPNAdapter<A, B> = BannerAdLoader

val RewardedLoader.fetchFuture: SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>
    get() = fetchResult

val HyprMXWrapper.sdk
    get() = hyprMX

typealias InterstitialFetch = HyprMXCachedInterstitialAd

/**
 * start() is only load().
 */
fun HyprMXCachedInterstitialAd.start() = load()

/** HyprMX's interstitial and rewarded fetches are its full-screen ads by placement name, while they load. */
typealias InterstitialStore = AdsCacheProvider

typealias RewardedStore = AdsCacheProvider

/**
 * loadingAds() runs on each read, so fetches is not a snapshot kept between reads.
 */
val AdsCacheProvider.fetches
    get() = loadingAds()
