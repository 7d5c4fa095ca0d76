package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * One network of a waterfall: its adapter (null when the pool has none started), its instance, and its fetch result,
 * which stays "not yet requested" until the first result is applied. Later results are refused.
 */
class WaterfallEntry(
    val adapter: NetworkAdapter?,
    val networkModel: NetworkModel,
    initialResult: FetchResult,
    private val resultFactory: FetchResult.Factory,
) {
    /**
     * Volatile, so a read outside the lock sees the latest result.
     */
    @Volatile
    var fetchResult: FetchResult = initialResult
        private set

    @Volatile
    var fetchHandle: InstanceFetch? = null

    @Volatile
    var timedOut = false

    /** Told the previous and the new result each time a result is applied. */
    var resultListener: (FetchResult, FetchResult) -> Unit = { _, _ -> }

    private val isPending: Boolean
        get() = fetchResult.fetchFailure?.errorType == RequestFailure.NOT_YET_REQUESTED

    /** Takes [result] while the entry has none yet and tells the listener; false when it already had one. */
    fun applyFetchResult(result: FetchResult): Boolean {
        // The check and the swap share the lock, so only the first result is taken and every later
        // one is refused.
        val previous = synchronized(this) {
            // This return leaves the synchronized block and releases the lock.
            if (!isPending) return false
            fetchResult.also { fetchResult = result }
        }
        // The listener is told after the lock is released, with the result that was replaced.
        resultListener(previous, result)
        return true
    }

    /**
     * Ends a pending entry without telling the listener: a fetch in flight becomes a timeout once the entry timed
     * out, else canceled; one never started is skipped.
     */
    @Synchronized
    fun abort(reason: String) {
        if (!isPending) return
        val failure = when {
            // A timeout needs both a started fetch and the timed-out flag. A timed-out flag
            // without a fetch still gives SKIPPED.
            fetchHandle != null && timedOut -> RequestFailure.TIMEOUT
            fetchHandle != null -> RequestFailure.CANCELED
            else -> RequestFailure.SKIPPED
        }
        // The listener is not told of this result.
        fetchResult = resultFactory.failed(FetchFailure(failure, reason))
    }

    override fun toString(): String = "+-- ${networkModel.name} [${networkModel.instanceId}] - $fetchResult"
}

/** How a placement request treats a network of its ad unit. */
enum class NetworkType { TRADITIONAL, NON_TRADITIONAL, PROGRAMMATIC, UNSUPPORTED_PROGRAMMATIC }

/** A step of a placement request's fallback after the auction gave nothing to take. */
enum class FallbackMode { WATERFALL, EXCHANGE, WATERFALL_AFTER_EXCHANGE }

/** The status a fetch result shows in the test suite; none for one not requested or canceled. */
object FetchStatusMapper {
    @JvmStatic
    fun toNetworkStatus(result: FetchResult): WaterfallRequest.NetworkStatus? {
        // Success is checked first, because a successful result has no failure to map.
        if (result.isSuccess) return WaterfallRequest.NetworkStatus.FILL
        return when (result.fetchFailure?.errorType) {
            // Null means the entry shows no status.
            RequestFailure.NOT_YET_REQUESTED, RequestFailure.CANCELED -> null
            RequestFailure.TIMEOUT -> WaterfallRequest.NetworkStatus.TIMEOUT
            RequestFailure.SKIPPED -> WaterfallRequest.NetworkStatus.SKIPPED
            RequestFailure.CAPPED -> WaterfallRequest.NetworkStatus.CAPPED
            RequestFailure.ADAPTER_NOT_STARTED -> WaterfallRequest.NetworkStatus.ADAPTER_ERROR
            RequestFailure.UNSUPPORTED_AD_TYPE -> WaterfallRequest.NetworkStatus.UNSUPPORTED_AD_TYPE
            else -> WaterfallRequest.NetworkStatus.NO_FILL
        }
    }
}
