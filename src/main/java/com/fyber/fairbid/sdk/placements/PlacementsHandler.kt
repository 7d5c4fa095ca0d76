package com.fyber.fairbid.sdk.placements

import app.mediation.AdapterServices
import app.mediation.AppInfo
import app.mediation.FullscreenAdCloseTimestampTracker
import app.mediation.IdUtils
import app.mediation.MediationEventReporter
import app.mediation.NetworkInfo3
import app.mediation.ScreenUtils
import app.mediation.TrackingIdsUtils
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Holds the config's placements and tells its listeners when they change. */
class PlacementsHandler(
    mediationConfig: MediationConfig,
    adapterPool: AdapterPool,
    networkInfo: NetworkInfo3,
    executorService: ScheduledThreadPoolExecutor,
    reporter: MediationEventReporter,
    clock: Utils.ClockHelper,
    adCloseTimestampTracker: FullscreenAdCloseTimestampTracker,
    idUtils: IdUtils,
    trackingIdsUtils: TrackingIdsUtils,
    appInfo: AppInfo,
    screenUtils: ScreenUtils,
    fetchResultFactory: FetchResult.Factory,
    placementsProvider: AdapterServices,
) {
    /** The placements by id; [allVariants] when they are the config's whole set. */
    class PlacementChangeEvent(val placements: Map<Int, Placement>, val allVariants: Boolean)

    @Volatile
    var placements: Map<Int, Placement> = emptyMap()
        private set

    private val listeners = CopyOnWriteArrayList<Pair<Executor, (PlacementChangeEvent) -> Unit>>()

    fun setPlacements(placements: Map<Int, Placement>) {
        this.placements = placements
        listeners.forEach { (executor, listener) -> executor.execute { listener(PlacementChangeEvent(placements, true)) } }
    }

    fun getPlacementForId(placementId: Int): Placement? = placements[placementId]

    /** Whether a placement has the network's instance as a programmatic (bidding) one. */
    fun isInstanceProgrammatic(networkName: String, instanceId: String): Boolean =
        placements.values.flatMap { it.adUnits }.flatMap { it.networks }
            .any { it.name == networkName && it.instanceId == instanceId && it.isProgrammatic() }

    /** Tells [listener] on [executor] of each change, and of the placements already held. */
    fun addPlacementsListener(executor: Executor, listener: (PlacementChangeEvent) -> Unit) {
        listeners.add(executor to listener)
        val current = placements
        if (current.isNotEmpty()) executor.execute { listener(PlacementChangeEvent(current, true)) }
    }
}
