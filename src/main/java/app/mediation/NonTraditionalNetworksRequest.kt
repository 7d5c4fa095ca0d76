/*
 * Starts fetches on a list of network instances for one placement. Each outcome is reported to
 * analytics and, when the event bus has receivers, also sent as a status message. requestNetworks
 * walks the list once. An instance is settled at once when its adapter is missing or failed to
 * start, when it is capped, or when its adapter cannot fetch this ad type. Every other instance
 * gets a real fetch, whose future calls onFetchComplete on executorService. Once resultsCollected
 * is true, onFetchComplete drops any result that arrives later.
 */
package app.mediation

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class NonTraditionalNetworksRequest(
    val mediationRequest: MediationRequest,
    val placement: Placement,
    val nonTraditionalNetworks: List<NetworkModel>,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionsStore,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: MediationEventReporter,
    val clockHelper: Utils.ClockHelper,
    val executorService: ScheduledExecutorService
) {
    /**
     * Holds one entry per instance that was fetched or rejected. A rejected instance maps to a
     * fetch whose future is already completed with a failure; capped instances get no entry.
     */
    val instanceFetches = mutableMapOf<NetworkModel, InstanceFetch>()
    val results = mutableListOf<NetworkResult>()
    /**
     * An AtomicBoolean because onFetchComplete reads it on executorService threads.
     */
    val resultsCollected = AtomicBoolean(false)


    fun requestNetworks() {
        nonTraditionalNetworks.forEach { entry ->
            Logger.debug("NonTraditionalNetworksRequest - checking entry: ${entry.name} [${entry.instanceId}]")

            // The lookup runs under the pool's lock. A null adapter falls through to the
            // adapter-not-started branch below.
            val adapter: NetworkAdapter? = synchronized(adapterPool) { adapterPool.getAdapter(entry.name, true) }

            // An adapter counts as started unless its start future is already done and resolved to false
            if (adapter != null && (!adapter.adapterStarted.isDone || FutureUtils.getOrDefault(adapter.adapterStarted, false))) {
                // A capped instance is broadcast as CAPPED but gets no instanceFetches entry and
                // no analytics report.
                if (entry.isCapped(impressionsStore)) {
                    broadcastStatus(entry, WaterfallRequest.NetworkStatus.CAPPED, null)

                    Logger.debug("NonTraditionalNetworksRequest - ${entry.name} - Ad fetch not allowed for network")

                    return@forEach
                }
                else {
                    // Inside apply, a bare placement would mean the builder's own property, so the
                    // qualified this is needed. Banner options are copied only for BANNER
                    // placements.
                    val fetchOptionsBuilder = FetchOptions.Builder(entry.name, placement.adType, screenUtils).apply {
                        instanceId = entry.instanceId
                        placement = this@NonTraditionalNetworksRequest.placement

                        if (this@NonTraditionalNetworksRequest.placement.adType == Constants.AdType.BANNER) {
                            bannerOptions = mediationRequest.internalBannerOptions
                        }
                    }

                    val fetchOptions = FetchOptions(fetchOptionsBuilder)

                    val instanceFetch: InstanceFetch

                    if (!adapter.isFetchSupported(fetchOptions)) {
                        val adTypeString = FetchOptionsHelper.describeAdType(fetchOptions)
                        val message = "The ${adapter.marketingName} adapter does not support $adTypeString yet."

                        Logger.debug("NonTraditionalNetworksRequest - ${entry.name} does not support $adTypeString yet.")

                        // The already-failed fetch gets no listener, so onFetchComplete never sees
                        // it. Its analytics report and status broadcast happen right here instead.
                        instanceFetch = InstanceFetch(System.currentTimeMillis())
                        instanceFetch.resultFuture.set(fetchResultFactory.failed(FetchFailure(RequestFailure.UNSUPPORTED_AD_TYPE, message)))

                        instanceFetches[entry] = instanceFetch

                        // If the adapter supports the ad type at all, the rejection is labelled as
                        // a banner size problem. For example, a BANNER fetch on an adapter listing
                        // BANNER reports "Unsupported banner size". A REWARDED fetch on an adapter
                        // without REWARDED reports "Unsupported ad type".
                        val errorType =
                        if (adapter.allAdTypeCapabilities.contains(fetchOptions.adType)) "Unsupported banner size"
                        else "Unsupported ad type"

                        analyticsReporter.reportTpnUnsupportedAdType(mediationRequest, entry, errorType)
                        broadcastStatus(entry, WaterfallRequest.NetworkStatus.UNSUPPORTED_AD_TYPE, null)

                        return@forEach
                    }
                    else {
                        instanceFetch = adapter.fetch(fetchOptions)

                        analyticsReporter.reportTpnFetchAttempt(mediationRequest, entry)
                    }

                    // onFetchComplete runs on executorService rather than on the thread that
                    // called requestNetworks.
                    instanceFetch.resultFuture.addListener({ result: FetchResult?, exception: Throwable? ->
                        onFetchComplete(instanceFetch, entry, result, exception)
                    }, executorService)

                    broadcastStatus(entry, WaterfallRequest.NetworkStatus.REQUESTING, null)

                    instanceFetches[entry] = instanceFetch
                }
            }
            else {
                // Reached when the adapter is null, or when its start future is done and resolved
                // to false: isDone is true and getOrDefault gives false, so the condition above
                // fails.
                val instanceFetch = InstanceFetch(System.currentTimeMillis())

                instanceFetch.resultFuture.set(
                    FetchResult(System.currentTimeMillis(), FetchFailure.ADAPTER_NOT_STARTED)
                )

                instanceFetches[entry] = instanceFetch

                // The error type is looked up by network name in the pool's start failures.
                val errorType = MapUtils.lookup(adapterPool.startFailures, entry.name)

                analyticsReporter.reportTpnAdapterNotStarted(mediationRequest, entry, errorType)
                broadcastStatus(entry, WaterfallRequest.NetworkStatus.ADAPTER_ERROR, null)

                Logger.debug("NonTraditionalNetworksRequest - ${entry.name} - Rejected, adapter failed to start")

                return@forEach
            }
        }
    }

    private fun onFetchComplete(
            instanceFetch: InstanceFetch,
            network: NetworkModel,
            result: FetchResult?,
            exception: Throwable?
    ) {
        // Once the results are collected, late results are dropped without reporting or
        // broadcasting.
        if (resultsCollected.get()) {
            return
        }

        // fetchDurationMs counts from when the InstanceFetch was created, and resultAge counts
        // from the result's own timestamp. For example, a start of 1000, a result time of 1800 and
        // an end of 2000 give a duration of 1000 and an age of 200.
        val endTime = System.currentTimeMillis()
        val fetchDurationMs = endTime - instanceFetch.startTime
        // A null result is neither reported nor broadcast, and exception is never read.
        if (result != null) {
            val resultAge: Long = endTime - result.time
            if (result.isSuccess) {
                analyticsReporter.reportTpnFetchFill(
                    mediationRequest,
                    network,
                    fetchDurationMs,
                    instanceFetch.isAutoRequest,
                    resultAge
                )
            } else {
                val failure = result.fetchFailure
                // CANCELED failures, and failed results with no fetchFailure, skip analytics but
                // still reach the status broadcast below.
                if (failure != null && failure.errorType !== RequestFailure.CANCELED) {
                    if (failure.errorType === RequestFailure.ADAPTER_NOT_STARTED) {
                        val errorType: AdapterErrorType =
                                MapUtils.lookup(adapterPool.startFailures, network.name)
                        analyticsReporter.reportTpnAdapterNotStarted(mediationRequest, network, errorType)
                    } else {
                        var errorMessage: String? = null
                        // For NO_FILL the message stays null; every other failure type passes its
                        // own message to the no-fill report.
                        if (failure.errorType !== RequestFailure.NO_FILL) {
                            errorMessage = failure.message
                        }
                        analyticsReporter.reportTpnFetchNoFill(
                            mediationRequest,
                            network,
                            fetchDurationMs,
                            instanceFetch.isAutoRequest,
                            resultAge,
                            errorMessage
                        )
                    }
                }
            }
            // When the mapper returns null for a result, nothing is broadcast.
            val fetchStatus: WaterfallRequest.NetworkStatus? = FetchStatusMapper.toNetworkStatus(result)
            if (fetchStatus != null) {
                broadcastStatus(network, fetchStatus, null)
            }
        }
    }

    /**
     * Nothing in this class reads these fields. The record only travels as the bus message's obj
     * to whatever handles that message.
     */
    @Suppress("unused")
    class StatusRecord(
        val fetchStatusDuringWaterfall: WaterfallRequest.NetworkStatus,
        val price: Double?,
        val networkName: String,
        val networkInstanceId: String
    )

    companion object {
        /**
         * Every call in this class passes null for price. The record is built only when the bus
         * has receivers.
         */
        fun broadcastStatus(
                network: NetworkModel,
                fetchStatus: WaterfallRequest.NetworkStatus,
                price: Double?
        ) {
            // 36 is the event bus message id for a non-traditional instance status
            if (EventBus.hasReceivers(36)) {
                val statusRecord = StatusRecord(
                        fetchStatus,
                        price,
                        network.name,
                        network.instanceId
                )
                // Sending through this handler makes receivers run on its looper, not on the
                // executor or caller thread that called broadcastStatus.
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(36)
                message.obj = statusRecord
                eventBusMainThread.sendMessage(message)
            }
        }
    }
}
