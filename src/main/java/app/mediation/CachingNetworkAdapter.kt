package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * The states of an instance's fetch: `fetching` while it loads; `ready` once its ad is held; `failed` when there is
 * none; `dirty` when its ad is still held but stale (its price still counts).
 */
@Suppress("EnumEntryName")
enum class FetchState { fetching, ready, failed, dirty }

/** The instance a fetch is for: its ad type and instance id. */
data class FetchStateKey(val adType: Constants.AdType, val instanceId: String)

/** One fetch of an instance: the state it is in and its result once it has one. */
class FetchStateMachine(val fetchStartTime: Long) {
    /**
     * Written by the thread that settles the fetch and read by getCachedAd on other threads, so it
     * is volatile.
     */
    @Volatile
    var currentState: FetchState = FetchState.fetching

    val result: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    /** The ad the fetch gave, or null. */
    val cachedAd: CachedAd?
        get() = if (result.isDone) result.get().cachedAd else null

    /** Settles the fetch, once: its state first, then its result. */
    fun setResult(fetchResult: DisplayableFetchResult) {
        // The first result wins; later ones, for example a late network answer, are dropped.
        if (!result.isDone) {
            // The state is set before the future completes, so listeners of result already see
            // ready or failed.
            currentState = if (fetchResult.isSuccess) FetchState.ready else FetchState.failed
            result.set(fetchResult)
        }
    }

    fun setFailureResult(failure: FetchFailure) = setResult(DisplayableFetchResult(failure))
}

/** The fetches of a network's instances, by instance. */
class FetchStateMap {
    /**
     * Concurrent, since fetches, takes and listeners reach it from different threads.
     */
    val stateMachines: MutableMap<FetchStateKey, FetchStateMachine> = ConcurrentHashMap()
}

/**
 * A network adapter that keeps each instance's fetch: a fetch goes to the instance's state machine, which a network
 * may reuse (a fetch still running, or an ad still held) instead of fetching again.
 */
abstract class CachingNetworkAdapter : NetworkAdapter() {
    private val fetchStateMap = FetchStateMap()

    /** The state machine that gives the fetch its result: by default a new one, that fetches from the network. */
    open fun getStateMachine(fetchStateMap: FetchStateMap, fetchOptions: FetchOptions, fetchStartTime: Long): FetchStateMachine {
        // A new machine replaces whatever the key held, so any earlier fetch of the instance is no
        // longer reachable here.
        val machine = FetchStateMachine(fetchStartTime)
        fetchStateMap.stateMachines[FetchStateKey(fetchOptions.adType, fetchOptions.networkInstanceId)] = machine
        // A null result becomes an UNKNOWN failure carrying the error's message, or an empty
        // message when there is none. The listener runs on the completing thread.
        performNetworkFetch(fetchOptions).addListener({ result, error ->
            machine.setResult(result ?: DisplayableFetchResult(FetchFailure(RequestFailure.UNKNOWN, error?.message ?: "")))
        }, Runnable::run)
        return machine
    }

    /** Whether the state machine answers the fetch with the ad it already holds. */
    abstract fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean

    /** The price of the instance's held ad, or null. */
    abstract fun getCachedPrice(adType: Constants.AdType, instanceId: String): Double?

    /** The price of the instance's held ad, read when first asked for, or null. */
    abstract fun getCachedLazyPrice(adType: Constants.AdType, instanceId: String): Double?

    override fun fetch(fetchOptions: FetchOptions): InstanceFetch {
        // The same start time goes to the machine and to InstanceFetch, so both measure from one
        // point.
        val startTime = System.currentTimeMillis()
        val machine = getStateMachine(fetchStateMap, fetchOptions, startTime)
        // isRequestCached is read once, right after the machine is chosen, not when the fetch
        // ends.
        val instanceFetch = InstanceFetch(startTime, isRequestCached(machine))
        // A successful fetch has a null fetchFailure, so the FetchResult carries only the time.
        machine.result.addListener({ result, _ ->
            instanceFetch.fetchResultFuture.set(FetchResult(System.currentTimeMillis(), result?.fetchFailure))
        }, Runnable::run)
        return instanceFetch
    }

    /**
     * Only a ready fetch gives its ad; a dirty, failing or running one gives null.
     */
    override fun getCachedAd(adType: Constants.AdType, instanceId: String): CachedAd? =
        getCachedAd(adType, instanceId, listOf(FetchState.ready))

    /** The instance's ready ad, its fetch dropped so that the next fetch loads anew. */
    override fun takeCachedAd(adType: Constants.AdType, instanceId: String): CachedAd? =
        getCachedAd(adType, instanceId)?.also { fetchStateMap.stateMachines.remove(FetchStateKey(adType, instanceId)) }

    /** The ad of the instance's fetch when that fetch is in one of the [states], else null. */
    fun getCachedAd(adType: Constants.AdType, instanceId: String, states: List<FetchState>): CachedAd? =
        fetchStateMap.stateMachines[FetchStateKey(adType, instanceId)]
            ?.takeIf { it.currentState in states }
            ?.cachedAd
}
