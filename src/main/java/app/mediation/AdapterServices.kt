/*
 * Groups the mediation config, adapter pool, executor, reporters, clock, id and tracking helpers,
 * app and screen info, fetch-result factory and expiration manager into one object. Callers
 * receive all of them through a single reference.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Top level service holder
 */
class AdapterServices(
    val mediationConfig: MediationConfig,
    val adapterPool: AdapterPool,
    //Executor services
    executorService: ScheduledThreadPoolExecutor,
    //Reporters
    val analyticsReporter: MediationEventReporter,
    //Global services
    val clockHelper: Utils.ClockHelper,
    val idUtils: IdUtils,
    val trackingIdsUtils: TrackingIdsUtils,
    val appInfo: AppInfo,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    //Fetch utils
    val expirationManager: ExpirationManager
) {
    /**
     * The thread-pool executor passed in is exposed only through the ScheduledExecutorService
     * interface.
     */
    val executorService: ScheduledExecutorService = executorService

    /**
     * A concurrent map, so many threads can read and write it without outside locking.
     */
    val pendingFetches: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    companion object
}
