package app.mediation


import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Observable
import java.util.concurrent.Executor

/**
 * One instance fetched and shown from a network's detail screen: whether it is loading, filled or on screen and the
 * status of its latest fetch, for the row that observes it; failures are told on the bus (9 fetch failure, 11 error).
 */
open class InstanceAdHandler(
    val placementData: PlacementMetadata,
    val testSuiteController: TestSuiteNetworkController,
) : Observable() {
    var loading = false
    var filled = false
    var isActive = false
    var status: WaterfallRequest.NetworkStatus? = null
        private set

    val controller: TestSuiteNetworkController
        get() = testSuiteController

    /**
     * This is another name for loading. The JVM names keep its accessors from clashing with
     * loading's own getter and setter.
     */
    var isLoading: Boolean
        @JvmName("isLoadingNow") get() = loading
        @JvmName("setLoadingNow") set(value) {
            loading = value
        }

    val mainThreadExecutor: Executor = PlacementManagerHolder.getMainThreadExecutor()

    val executor: Executor
        get() = mainThreadExecutor

    /**
     * Clears the flags but keeps the last status.
     */
    fun resetAuctionState() {
        loading = false
        filled = false
        isActive = false
    }

    fun reportStatus(status: WaterfallRequest.NetworkStatus, placementData: PlacementMetadata) {
        // A status for any other placement is ignored.
        if (placementData == this.placementData) this.status = status
    }

    fun setError(message: String?) {
        // A null message is posted as "Unknown error".
        post(11, placementData.instanceId to (message ?: "Unknown error"))
    }

    fun reportError(message: String?) = setError(message)

    fun reportFailure(failure: FetchFailure) {
        post(9, placementData.instanceId to failure)
    }

    fun handleFetchFailure(failure: FetchFailure) = reportFailure(failure)

    /**
     * Observable notifies no one unless the object is marked changed first.
     */
    override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }

    private fun post(code: Int, payload: Any) {
        // The message goes to the main-thread bus, with the instance id paired to its payload.
        EventBus.eventBusMainThread.run { sendMessage(obtainMessage(code, payload)) }
    }
}
