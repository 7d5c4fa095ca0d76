/*
 * Gives mediation code one static point of access to the services held by the ServiceLocator
 * instance. Each getter only reads one field of the captured container, so all callers share the
 * same objects, and nothing is created or cached here beyond that one reference. Several getters
 * expose a field under a different name, such as the event reporter backed by analyticsReporter.
 */
package app.mediation

import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledThreadPoolExecutor

object PlacementManagerHolder {

    /**
     * Read once, when the object is first accessed. A later change to ServiceLocator.instance is
     * not seen here.
     */
    val container = ServiceLocator.instance

    /**
     * Returns the object itself, so PlacementManagerHolder.instance and PlacementManagerHolder are
     * the same reference.
     */
    val instance: PlacementManagerHolder
        get() = this

    fun getAdapterPool(): AdapterPool {
        return container.adapterPool
    }

    fun getAdapterStatusRepository(): AdapterStatusRepository {
        return container.adapterStatusRepository
    }

    fun getMediationEventReporter(): MediationEventReporter {
        return container.analyticsReporter
    }

    fun getAdRequestManager(): AdRequestManager {
        return container.adRequestManager
    }

    fun getClockHelper(): Utils.ClockHelper {
        return container.clockHelper
    }

    fun getContextReference(): ContextReference {
        return container.contextRef
    }

    fun getBackgroundExecutor(): ScheduledThreadPoolExecutor {
        // Every call returns the same container executor, so work scheduled through it shares that
        // pool with the container's other users.
        return container.executorService
    }

    /**
     * Returns the container's fullscreenAdCloseTimestampTracker.
     */
    fun getTimestampStore(): TimestampStore {
        return container.fullscreenAdCloseTimestampTracker
    }

    /**
     * Returns the container's idUtils.
     */
    fun getIdUtils(): IdUtils {
        return container.idUtils
    }

    fun getBannerListeners(): BannerListeners {
        // The banner listeners come from the container's stateStore field, so listener state lives
        // in that store, not in this holder.
        return container.stateStore
    }

    fun getMainThreadExecutor(): MainThreadExecutor {
        return container.mainThreadExecutorService
    }

    fun getMediationConfig(): MediationConfig {
        return container.mediationConfig
    }

    fun getMediationManager(): MediationManager {
        return container.mediationManager
    }

    fun getPlacementsHandler(): PlacementsHandler {
        return container.placementsHandler
    }

    /**
     * Returns the container's screenUtils.
     */
    fun getScreenUtils(): ScreenUtils {
        return container.screenUtils
    }

    fun getIdProvider(): IdProvider {
        return container.idProvider
    }

    /** The host's listeners of its full-screen ads. */
    fun eventListeners(): EventListeners {
        return container.eventListeners
    }

    fun getUrlParametersProvider(): UrlParametersProvider {
        return container.urlParametersProvider
    }
}
