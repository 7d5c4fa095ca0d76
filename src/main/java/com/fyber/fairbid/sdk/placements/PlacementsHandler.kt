package com.fyber.fairbid.sdk.placements

import app.mediation.AdEvents
import app.mediation.AdapterServices
import app.mediation.AppInfo
import app.mediation.FullscreenAdCloseTimestampTracker
import app.mediation.FunctionCallback
import app.mediation.IdUtils
import app.mediation.ImpressionDataFactory
import app.mediation.PlacementRequestResult
import app.mediation.ImpressionsStore
import app.mediation.MediationEventReporter
import app.mediation.MediationRequestTask
import app.mediation.DeviceNetworkInfo
import app.mediation.NullFillResult
import app.mediation.PlacementManagerHolder
import app.mediation.PlacementRequest
import app.mediation.ScreenUtils
import app.mediation.TrackingIdsUtils
import app.mediation.WaterfallShowCallback
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Holds the config's placements and tells its listeners when they change; requests an ad for a placement and keeps
 * each placement's latest result.
 */
class PlacementsHandler(
    private val mediationConfig: MediationConfig,
    private val adapterPool: AdapterPool,
    networkInfo: DeviceNetworkInfo,
    private val executorService: ScheduledThreadPoolExecutor,
    private val reporter: MediationEventReporter,
    private val clock: Utils.ClockHelper,
    private val adCloseTimestampTracker: FullscreenAdCloseTimestampTracker,
    private val idUtils: IdUtils,
    private val trackingIdsUtils: TrackingIdsUtils,
    private val appInfo: AppInfo,
    private val screenUtils: ScreenUtils,
    private val fetchResultFactory: FetchResult.Factory,
    placementsProvider: AdapterServices,
    val impressionsStore: ImpressionsStore,
    private val userSessionTracker: UserSessionTracker,
) {
    /** The placements by id; [allVariants] when they are the config's whole set. */
    class PlacementChangeEvent(val placements: Map<Int, Placement>, val allVariants: Boolean)

    /**
     * Volatile so threads that read placements see the latest map set by setPlacements. This class
     * replaces the map whole and never changes it in place.
     */
    @Volatile
    var placements: Map<Int, Placement> = emptyMap()
        private set

    private val listeners = CopyOnWriteArrayList<Pair<Executor, (PlacementChangeEvent) -> Unit>>()

    /**
     * Keyed by placement id and ad type, so the same placement's requests for different ad types
     * don't replace each other.
     */
    private val auditResults = ConcurrentHashMap<Pair<Int, Constants.AdType>, SettableFuture<PlacementRequestResult>>()

    private val eventListeners = CopyOnWriteArrayList<EventStream.EventListener<PlacementChangeEvent>>()
    /** The fill of each placement's latest request that had one, kept once it is shown too. */
    private val fills = ConcurrentHashMap<Pair<Int, Constants.AdType>, PlacementRequestResult>()

    fun setPlacements(placements: Map<Int, Placement>) {
        this.placements = placements
        // Each executor listener gets its own event, posted to its own executor. The event always
        // says allVariants = true.
        listeners.forEach { (executor, listener) -> executor.execute { listener(PlacementChangeEvent(placements, true)) } }
        // These listeners run one after another on the caller's thread, before setPlacements
        // returns.
        eventListeners.forEach { it.onEvent(PlacementChangeEvent(placements, true)) }
    }

    fun getPlacementForId(placementId: Int): Placement? = placements[placementId]

    /** The latest request of the placement for the ad type, if it had one. */
    fun getAuditResultFuture(placementId: Int, adType: Constants.AdType): SettableFuture<PlacementRequestResult>? =
        auditResults[placementId to adType]

    /**
     * Requests an ad for the request's placement, as the host's requests go: the mediation manager registers the
     * placement's automatic requests (but for a test-suite request), then runs [requestPlacement].
     */
    fun requestAd(mediationRequest: MediationRequest): SettableFuture<PlacementRequestResult> {
        val future = SettableFuture.create<PlacementRequestResult>()
        MediationRequestTask(
            mediationRequest, PlacementManagerHolder.getMediationManager(), mediationRequest.adType,
            mediationRequest.placementId, future
        ).invoke()
        return future
    }

    /**
     * Runs the request of the placement's first ad unit (a placement the config lacks is refused) and keeps its
     * result. A no-fill asks for the placement's next automatic request, but for a test-suite request.
     */
    fun requestPlacement(
        placementId: Int,
        adType: Constants.AdType,
        mediationRequest: MediationRequest,
    ): SettableFuture<PlacementRequestResult> {
        // A placement the config lacks becomes DUMMY_PLACEMENT. Its request still runs, with
        // EMPTY_AD_UNIT, but its result isn't kept and a no-fill doesn't ask for another request.
        val placement = placements[placementId] ?: Placement.DUMMY_PLACEMENT
        // 20 tells the test suite's placement screen that a request of the placement starts
        if (EventBus.hasReceivers(20)) EventBus.eventBusMainThread.run { sendMessage(obtainMessage(20, placementId)) }
        // The request's adUnitId picks the unit. An id the placement doesn't have falls back to
        // its first unit.
        val adUnit = placement.adUnits.firstOrNull { it.id == mediationRequest.adUnitId } ?: placement.defaultAdUnit
        val placementRequest = PlacementRequest(
            placement, adUnit, mediationConfig, mediationRequest, clock, reporter, adapterPool,
            impressionsStore, executorService, adCloseTimestampTracker, idUtils, trackingIdsUtils, appInfo, screenUtils,
            userSessionTracker, fetchResultFactory, NullFillResult()
        )
        // The request on the ad-event bus: once its result is kept, the placement's listeners hear whether it filled
        val kept = SettableFuture.create<PlacementRequestResult>()
        // The event goes out before the request starts, so listeners hold kept before it can
        // complete.
        MediationManager.eventBus(PlacementManagerHolder.getMediationManager()).stream.sendEvent(AdEvents.AdLoadedEvent(placementId, adType, kept))
        val result = placementRequest.requestAd(FunctionCallback { null }, adType, this)
        // Placement doesn't override equals, so this compares identity. A config placement with id
        // -1 is still a real placement.
        if (placement != Placement.DUMMY_PLACEMENT) {
            // This replaces the previous request's future. A show that has already started keeps
            // the future it was given.
            auditResults[placementId to adType] = result
        }
        result.addListener({ placementResult, _ ->
            val noFill = placementResult?.hasSuccessfulFetch() != true
            // A null result counts as a no-fill. A no-fill leaves the previous fill in place, so
            // getImpressionData still returns it.
            if (!noFill) fills[placementId to adType] = placementResult!!
            // kept completes only after fills is updated, so a listener on kept already sees the
            // new impression data.
            kept.set(placementResult)
            // Test-suite requests never trigger another automatic request, so the suite's own
            // requests don't set off more requests.
            if (noFill && placement != Placement.DUMMY_PLACEMENT && !mediationRequest.isTestSuiteRequest) {
                reporter.autoRequestController.retryPlacement(placementId, adType)
            }
        }, executorService)
        return result
    }

    /** The show of the placement's fill starts: a later show or request doesn't take it again. */
    fun removeCachedPlacement(placementId: Int, adType: Constants.AdType) {
        // Only the request future is dropped. fills keeps the shown fill, so getImpressionData
        // still answers after the show.
        auditResults.remove(placementId to adType)
    }

    /**
     * Shows the fill of the placement's latest request (the test suite's and the host's call), once the request ends;
     * without a request, or once its fill was shown, the show fails.
     */
    fun showAd(adType: Constants.AdType, placementId: Int, showOptions: ShowOptions?) {
        val future = auditResults[placementId to adType]
        if (future != null) {
            showAd(future, adType, placementId, showOptions)
        } else {
            // The same failure is reported when no request was made and when the fill was already
            // taken by removeCachedPlacement.
            PlacementManagerHolder.getMediationManager().onShowFailed(
                placementId,
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, "No fill for placement $placementId", RequestFailure.NO_FILL)),
                adType,
            )
        }
    }

    /** Shows the fill of the request whose result [future] gives, once it is there. */
    fun showAd(future: SettableFuture<PlacementRequestResult>, adType: Constants.AdType, placementId: Int, showOptions: ShowOptions?) {
        // The show time is taken now, when the show is called, not when the request ends.
        val callback = WaterfallShowCallback(
            future, PlacementManagerHolder.getMediationManager(), adType, placementId, clock.currentTime, showOptions ?: ShowOptions()
        )
        // The callback runs on executorService, not on the caller's thread.
        future.addListener(callback, executorService)
    }

    /** The impression data of the placement's fill: its latest request's that had one, shown or not. */
    fun getImpressionData(placementId: Int, adType: Constants.AdType): ImpressionData? =
        fills[placementId to adType]?.networkResult?.let { ImpressionDataFactory.create(it, it.pricingValue, userSessionTracker) }

    /** Whether a placement has the network's instance as a programmatic (bidding) one. */
    fun isInstanceProgrammatic(networkName: String, instanceId: String): Boolean =
        placements.values.flatMap { it.adUnits }.flatMap { it.networks }
            .any { it.name == networkName && it.instanceId == instanceId && it.isProgrammatic() }

    /** Tells [listener] of each later change, on the thread that makes it. */
    fun addPlacementsListener(listener: EventStream.EventListener<PlacementChangeEvent>) {
        // Unlike the executor variant, this one gets no event for the placements already held.
        eventListeners.add(listener)
    }

    fun removePlacementsListener(listener: EventStream.EventListener<PlacementChangeEvent>) {
        eventListeners.remove(listener)
    }

    /** Tells [listener] on [executor] of each change, and of the placements already held. */
    fun addPlacementsListener(executor: Executor, listener: (PlacementChangeEvent) -> Unit) {
        listeners.add(executor to listener)
        // The map is read once, so the check and the event use the same map. A setPlacements that
        // runs between add and this read reaches the listener twice.
        val current = placements
        if (current.isNotEmpty()) executor.execute { listener(PlacementChangeEvent(current, true)) }
    }
}
