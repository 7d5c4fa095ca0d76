/*
 * Runs a mediation waterfall for one placement: each configured network becomes an entry, and
 * entries are fetched one at a time in list order until one fills, the list runs out, or the audit
 * timeout fires. Control moves out through start, checkEntry and fetchFromNetwork, and comes back
 * through each entry's result listener into onAdapterFetchResult. That method either ends the
 * audit on a fill or pulls the next entry from the shared iterator. The scheduler callbacks share
 * the auditFinished flag and resultFuture; whichever path first sets the flag wins, and
 * finishAudit completes the future once with one NetworkResult per entry. Status and outcome
 * messages go to the event bus only when it has receivers.
 */
package app.mediation

import android.os.Handler
import android.os.Message
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.concurrency.SettableFuture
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
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Built once per request from a Builder; the constructor already creates every entry, and start
 * must be called to begin fetching.
 */
class WaterfallRequest(builder: Builder) {

    /**
     * Collects constructor inputs; mediationRequest, auditTimeoutMs and clock can be changed
     * before WaterfallRequest is built, while scheduler always comes from the shared ExecutorPool
     * instance.
     */
    class Builder(
        val placement: Placement,
        val adapterPool: AdapterPool,
        val capStore: ImpressionsStore,
        val screenUtils: ScreenUtils,
        val networks: List<NetworkModel>,
        val reporter: MediationEventReporter,
        val resultFactory: FetchResult.Factory
    ) {
        var mediationRequest: MediationRequest? = null
        /**
         * Milliseconds; left at 0, the audit timeout is scheduled with no delay, so it fires as
         * soon as the scheduler runs it.
         */
        var auditTimeoutMs = 0
        var clock = Utils.ClockHelper()
        val scheduler: ScheduledThreadPoolExecutor = ExecutorPool.getInstance()
    }

    /**
     * Per-entry states posted by reportStatus: REQUESTING when an entry is checked, then one final
     * status from checkEntry, from onAdapterFetchResult, or from the abort loop after a fill.
     */
    enum class NetworkStatus {
        REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE
    }

    class StatusEvent(
        val status: NetworkStatus,
        val networkName: String,
        val instanceId: String
    )

    /**
     * Whole-waterfall outcome, posted together with the placement id when the audit ends.
     */
    enum class AuditOutcome {
        FILL, NO_FILL, TIMEOUT
    }

    val placement: Placement = builder.placement
    val networks: List<NetworkModel> = builder.networks
    val adapterPool: AdapterPool = builder.adapterPool
    val auditTimeoutMs = builder.auditTimeoutMs
    val scheduler: ScheduledThreadPoolExecutor = builder.scheduler
    /**
     * Nullable, but most paths dereference it with !!, so it must be set on the Builder before
     * start is called.
     */
    val mediationRequest: MediationRequest? = builder.mediationRequest

    /**
     * Filled in network order by initEntries; that order decides both the fetch order and the
     * order of results in resultFuture.
     */
    val entries = mutableListOf<WaterfallEntry>()
    val capStore: ImpressionsStore = builder.capStore
    val clock: Utils.ClockHelper = builder.clock
    val reporter: MediationEventReporter = builder.reporter
    val resultFactory: FetchResult.Factory = builder.resultFactory
    val screenUtils: ScreenUtils = builder.screenUtils

    /**
     * Flips from false to true once; compareAndSet decides whether the audit timeout or the first
     * fill gets to abort the other entries, and later callbacks check it to stop processing.
     */
    val auditFinished = AtomicBoolean(false)
    /**
     * Completed only by finishAudit, with a result for every entry, whether it was fetched or not.
     */
    val resultFuture = SettableFuture.create<List<NetworkResult>>()

    /**
     * Shared cursor over entries, created in initEntries once the list is complete; start and each
     * handled failure in onAdapterFetchResult take the next entry from it.
     */
    var entryIterator: Iterator<WaterfallEntry>? = null

    companion object {
        @JvmStatic
        fun reportStatus(entry: WaterfallEntry, status: NetworkStatus) {
            if (EventBus.hasReceivers(16)) {
                val networkModel = entry.networkModel
                val statusEvent = StatusEvent(status, networkModel.name, networkModel.instanceId)
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(16)
                message.obj = statusEvent
                eventBusMainThread.sendMessage(message)
            }
        }
    }

    init {
        // Entries and the iterator exist right after construction, before start schedules
        // anything.
        initEntries()
    }

    /**
     * Runs on the scheduler after auditTimeoutMs. The seconds value is only used in the log and
     * comes from integer division, so 2500 ms logs as 2 seconds.
     */
    private fun onAuditTimeout(seconds: Long) {
        if (resultFuture.isDone) {
            return
        }

        // Only the caller that flips auditFinished goes on; if a fill already won the race, the
        // timeout does nothing further.
        val firedTimeout = auditFinished.compareAndSet(false, true)
        if (firedTimeout) {
            Logger.debug(
                "Waterfall - Time to auction of $seconds seconds has expired."
            )

            var entryForcedWithFill = false
            for (entry in entries) {
                // A missing handle or a zero start time means the entry was never fetched. The
                // first such entry whose adapter reports a ready, uncapped ad is fetched with
                // afterTimeout true, so onFetchResult still records its result even though
                // auditFinished is set. Every other entry, including ones already fetching, is
                // marked timed out and aborted.
                if (!entryForcedWithFill && (entry.fetchHandle?.let { it.startTime } ?: 0L) == 0L) {
                    val adapter = entry.adapter
                    val networkModel = entry.networkModel
                    if (adapter != null && !networkModel.isCapped(capStore) && adapter.isReady(
                            networkModel.adType,
                            networkModel.instanceId
                        )
                    ) {
                        // Only one entry is forced; entryForcedWithFill sends later ready entries
                        // down the abort path.
                        checkEntry(entry, true)
                        entryForcedWithFill = true
                        continue
                    }
                }

                entry.timedOut = true
                entry.abort("Timeout has been reached")
            }
            // Builds the result list from what each entry holds right now, so the forced entry is
            // included with whatever result it has at this moment.
            finishAudit()
            // notify test suite listeners of the audit outcome
            if (EventBus.hasReceivers(17)) {
                // Message code 17 carries the outcome in obj and the placement id in arg1; the
                // fill and no-fill paths end with the same pattern.
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(17)
                message.arg1 = placement.id
                message.obj = AuditOutcome.TIMEOUT
                eventBusMainThread.sendMessage(message)
            }
        }
    }

    /**
     * Listener for result changes on an entry, wired up in initEntries. A success ends the audit;
     * a failure moves the waterfall to the next entry unless one of the early returns below
     * applies.
     */
    private fun onAdapterFetchResult(
        entry: WaterfallEntry,
        previousResult: FetchResult,
        newResult: FetchResult
    ) {
        // Once the audit has ended by fill or timeout, later changes neither report status nor
        // advance the waterfall.
        if (auditFinished.get()) {
            return
        }

        if (newResult.isSuccess) {
            Logger.debug(
                "Waterfall - Got a fill from " + entry.networkModel.name
            )

            reportStatus(entry, NetworkStatus.FILL)

            // The fill and the audit timeout race on this flag; only the winner aborts the other
            // entries.
            val finishedByFill = auditFinished.compareAndSet(false, true)
            if (finishedByFill) {
                // stop every other entry of the waterfall
                for (other in entries) {
                    // Results are compared before and after abort so that only entries whose
                    // result the abort changed get a status. An entry left with a SKIPPED failure
                    // reports SKIPPED, and one whose result did not change reports nothing.
                    val otherResult = other.fetchResult
                    other.abort("Waterfall audit stopped")
                    if (otherResult != other.fetchResult) {
                        reportStatus(
                            other,
                            when (other.fetchResult.fetchFailure?.errorType) {
                                RequestFailure.SKIPPED -> NetworkStatus.SKIPPED
                                RequestFailure.TIMEOUT -> NetworkStatus.TIMEOUT
                                else -> NetworkStatus.NO_FILL
                            }
                        )
                    }
                }
            }

            // If another path already completed resultFuture, finishAudit only sets the flag
            // again.
            finishAudit()

            if (EventBus.hasReceivers(17)) {
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(17)
                message.arg1 = placement.id
                message.obj = AuditOutcome.FILL
                eventBusMainThread.sendMessage(message)
            }
        } else {
            val fetchFailure = entry.fetchResult.fetchFailure
            Logger.debug(
                "Waterfall - Fetch was not successful for " + entry.networkModel.name +
                        " - Reason: " + fetchFailure
            )

            // A failure that replaces a success is logged, but it neither reports a status nor
            // moves the waterfall.
            if (previousResult.fetchFailure == null) {
                return
            }

            // Report status
            fetchFailure?.let {
                reportStatus(
                    entry,
                    when (fetchFailure.errorType) {
                        RequestFailure.SKIPPED -> NetworkStatus.SKIPPED
                        RequestFailure.TIMEOUT -> NetworkStatus.TIMEOUT
                        else -> NetworkStatus.NO_FILL
                    }
                )
            }

            // A network's own timeout advances the waterfall like any failure; only a result that
            // arrives for an entry that had already timed out is not acted on again.
            if (previousResult.fetchFailure.errorType == RequestFailure.TIMEOUT) {
                return
            }

            // The iterator is shared across callbacks; each entry's failure, its own timeout included,
            // pulls exactly one next entry, so entries are fetched one at a time in list order.
            val hasNext: Boolean = entryIterator!!.hasNext() && !auditFinished.get()
            // Evaluated only when another entry remains. If any entry already holds a successful
            // result, no further entry is fetched and the else branch finishes the audit.
            val anyNetworkReturnedAFill = hasNext && entries.any { other ->
                other.fetchResult.isSuccess
            }

            if (hasNext && !anyNetworkReturnedAFill) {
                // Passes afterTimeout false, so onFetchResult drops this entry's result once the
                // audit has finished.
                checkEntry(entryIterator!!.next(), false)
            } else {
                Logger.debug(
                    "Waterfall - No more networks to fetch in the waterfall"
                )

                // Reached both when the list is exhausted and when another entry already holds a
                // success; in both cases the outcome posted is NO_FILL.
                finishAudit()

                if (EventBus.hasReceivers(17)) {
                    val eventBusMainThread: Handler = EventBus.eventBusMainThread
                    val message: Message = eventBusMainThread.obtainMessage(17)
                    message.arg1 = placement.id
                    message.obj = AuditOutcome.NO_FILL
                    eventBusMainThread.sendMessage(message)
                }
            }
        }
    }

    /**
     * Listener on the timeout-wrapped future. Only a timeout error turns into a TIMEOUT failure on
     * the entry; a normal completion or any other error is left to onFetchResult.
     */
    private fun onFetchTimeoutFailure(
        entry: WaterfallEntry,
        result: FetchResult?,
        e: Throwable?
    ) {
        if (FutureUtils.isTimeout(e)) {
            entry.applyFetchResult(
                FetchResult(
                    System.currentTimeMillis(),
                    FetchFailure.TIMEOUT
                )
            )
        }
    }

    /**
     * Handles completion of the adapter future on the scheduler. A result that arrives after the
     * audit ended is dropped unless its fetch was the one forced by onAuditTimeout.
     */
    private fun onFetchResult(
        afterTimeout: Boolean,
        entry: WaterfallEntry,
        handle: FetchHandle,
        result: FetchResult?,
        e: Throwable?
    ) {
        if (auditFinished.get() && !afterTimeout) {
            Logger.debug("Waterfall - we received a result after the audit has been finished, we're not gonna process it...")
        } else {
            // A null result is replaced by an UNKNOWN failure whose message prefers the
            // exception's cause, falls back to the exception itself, and then to a fixed text.
            val result = result ?: resultFactory.failed(
                FetchFailure(
                    RequestFailure.UNKNOWN,
                    if (e != null) {
                        if (e.cause != null) e.cause!!.localizedMessage else e.localizedMessage
                    } else {
                        "Unknown issue happened"
                    }
                )
            )

            val currentTimeMillis = System.currentTimeMillis()
            // Two durations are measured: networkFetchTime from the fetch start and
            // timeToFetchResult from the result's own time. With a start of 1000, a result time of
            // 1800 and now at 2000, they are 1000 and 200 ms. Without a handle, the start counts
            // as 0.
            val networkFetchTime = currentTimeMillis - (entry.fetchHandle?.startTime ?: 0)
            val timeToFetchResult = currentTimeMillis - result.time

            // Reporting below depends on the entry accepting this result; a rejected result is
            // reported neither as a success nor as a failure.
            val fetchAccepted = entry.applyFetchResult(result)

            if (fetchAccepted) {
                val networkModel = entry.networkModel
                if (result.fetchFailure == null) {
                    reporter.reportFetchSuccess(
                        mediationRequest!!,
                        networkModel,
                        networkFetchTime,
                        handle.isImmediate,
                        timeToFetchResult
                    )
                } else {
                    val fetchFailure = result.fetchFailure
                    // Canceled fetches are not reported. Adapter-not-started failures are reported
                    // with the start error the pool recorded for this network name, if any. Other
                    // failures carry their message, except NO_FILL, which is sent with a null
                    // message.
                    if (fetchFailure.errorType == RequestFailure.CANCELED) {
                        // omit cancel reporting
                    } else if (fetchFailure.errorType == RequestFailure.ADAPTER_NOT_STARTED) {
                        val adapterErrorType = MapUtils.get(adapterPool.startFailures, networkModel.name) as AdapterErrorType?
                        reporter.reportAdapterNotStarted(mediationRequest!!, networkModel, adapterErrorType)
                    } else {
                        reporter.reportFetchFailure(
                            mediationRequest!!,
                            networkModel,
                            networkFetchTime,
                            handle.isImmediate,
                            timeToFetchResult,
                            if (fetchFailure.errorType != RequestFailure.NO_FILL) fetchFailure.message else null
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the flag and, only on the first call, builds one NetworkResult per entry in list order,
     * with cpm, pricing value and the adapter's marketing name as demand source. Repeat calls only
     * set the flag again.
     */
    fun finishAudit() {
        auditFinished.set(true)

        if (!resultFuture.isDone) {
            val result = mutableListOf<NetworkResult>()

            for (entry in entries) {
                val fetchResult = entry.fetchResult
                val networkModel = entry.networkModel
                val builder =
                    NetworkResult.Builder(fetchResult, networkModel, entry.adapter, mediationRequest!!.requestId)
                builder.setCpm(networkModel.rate).setPricingValue(networkModel.pricingValue)
                entry.adapter?.let {
                    builder.setDemandSource(it.marketingName)
                }

                result.add(builder.build())

                // Timeouts are reported here rather than in onFetchResult. Cached is true only for
                // an immediate fetch handle, and the fetch time counts from the handle's start, or
                // from 0 if there is no handle.
                if (fetchResult.fetchFailure != null && fetchResult.fetchFailure.errorType == RequestFailure.TIMEOUT) {
                    val handle = entry.fetchHandle
                    val networkFetchTime =
                        System.currentTimeMillis() - (handle?.let { it.startTime } ?: 0)
                    val cached = handle != null && handle.isImmediate

                    reporter.reportFetchTimeout(
                        mediationRequest!!,
                        entry.networkModel,
                        networkFetchTime,
                        cached
                    )
                }
            }

            // Once the future is complete, later finishAudit calls skip this block and
            // onAuditTimeout returns early.
            resultFuture.set(result)
        }
    }

    /**
     * Sends a fetch-attempt event, starts the adapter fetch and stores its handle on the entry,
     * where onAuditTimeout, onFetchResult and finishAudit read its start time and immediacy.
     * Results come back on the scheduler through onFetchResult.
     */
    fun fetchFromNetwork(entry: WaterfallEntry, adapter: NetworkAdapter, options: FetchOptions, afterTimeout: Boolean) {
        val attemptEvent = reporter.eventFactory.create(EventType.TPN_FETCH_ATTEMPT)
        val adType = mediationRequest!!.adType
        val event = MediationEventHelper.applyRequestInfo(
            adType,
            "mediationRequest.adType",
            mediationRequest,
            reporter,
            attemptEvent,
            adType
        )
        event.networkInfo = MediationEventReporter.networkInfo(entry.networkModel)
        event.requestInfo = MediationEventReporter.requestInfo(mediationRequest)
        event.contextInfo = reporter.contextInfoProvider.create()
        reporter.eventSender.send(event, false)

        val request = adapter.fetch(options)
        // Stored before the listener is added, since a future that is already done may run
        // onFetchResult as soon as the scheduler picks it up, and that method reads the handle's
        // start time.
        entry.fetchHandle = request

        val future = request.future
        future.addListener({ result, e ->
            onFetchResult(afterTimeout, entry, request, result, e)
        }, scheduler)

        // Non-immediate fetches get a per-network timeout in milliseconds from the network model; an
        // immediate fetch that is not already done is marked timed out straight away instead of
        // waited on.
        if (!request.isImmediate) {
            FutureUtils.withTimeout(
                future,
                scheduler,
                entry.networkModel.fetchTimeout,
                TimeUnit.MILLISECONDS
            ).addListener({ result, e ->
                onFetchTimeoutFailure(entry, result, e)
            }, scheduler)
        } else {
            if (!future.isDone) {
                entry.applyFetchResult(
                    FetchResult(
                        System.currentTimeMillis(),
                        FetchFailure.TIMEOUT
                    )
                )
            }
        }
    }

    /**
     * Decides the fate of one entry and posts REQUESTING first. A fetch that starts returns early
     * and gets its later status from the result listener. Capped, unsupported and not-started
     * entries get a failure applied here and their final status posted at the end.
     */
    fun checkEntry(entry: WaterfallEntry, afterTimeout: Boolean) {
        val networkModel = entry.networkModel

        reportStatus(entry, NetworkStatus.REQUESTING)

        val name = networkModel.name
        Logger.debug("Waterfall - checking entry: $name")

        val adapter = entry.adapter
        // An adapter whose start is still pending is allowed to try. Once start is done, a false
        // or failed result (read with a default of false) rejects the entry, and so does a missing
        // adapter.
        val status = if (adapter != null && (!adapter.adapterStarted.isDone ||
                    FutureUtils.getOrDefault(adapter.adapterStarted, false) as Boolean)
        ) {

            if (networkModel.isCapped(capStore)) {
                Logger.debug(
                    "Waterfall - $name - Ad fetch not allowed for network: \"$name\""
                )

                entry.applyFetchResult(
                    FetchResult(
                        System.currentTimeMillis(),
                        FetchFailure.CAPPED
                    )
                )

                val cappedEvent = reporter.eventFactory.create(EventType.TPN_FETCH_CAPPED)
                val adType = mediationRequest!!.adType
                val event = MediationEventHelper.applyRequestInfo(
                    adType,
                    "mediationRequest.adType",
                    mediationRequest,
                    reporter,
                    cappedEvent,
                    adType
                )
                event.networkInfo = MediationEventReporter.networkInfo(entry.networkModel)
                event.requestInfo = MediationEventReporter.requestInfo(mediationRequest)
                event.contextInfo = reporter.contextInfoProvider.create()
                EventPublisher.publish(reporter.eventSender, event, "event", event, false)
                NetworkStatus.CAPPED
            } else {
                val newRequestBuilder: FetchOptions.Builder = FetchOptions.builder(
                    name,
                    placement.adType,
                    screenUtils
                )
                newRequestBuilder.instanceId = networkModel.instanceId
                newRequestBuilder.placement = placement
                newRequestBuilder.requestId = mediationRequest!!.requestId
                // Read from the network metadata, defaulting to false when the key is absent.
                newRequestBuilder.isHybridSetup =
                    entry.networkModel.metadata.get("is_hybrid_setup", false)
                // Banner options are copied only for banner placements.
                if (placement.adType == Constants.AdType.BANNER) {
                    if (mediationRequest != null) {
                        newRequestBuilder.bannerOptions = mediationRequest.internalBannerOptions
                    }
                }

                val options = FetchOptions(newRequestBuilder)
                if (adapter.isFetchSupported(options)) {
                    fetchFromNetwork(
                        entry,
                        adapter,
                        options,
                        afterTimeout
                    )
                    return // we return because this continues async
                } else {
                    val requestAdType = FetchOptionsHelper.describe(options)
                    val fetchMessage = String.format(
                        Locale.ENGLISH,
                        "The %s adapter does not support %s yet.",
                        adapter.marketingName,
                        requestAdType
                    )
                    Logger.debug("Waterfall - $name does not support $requestAdType yet.")

                    entry.applyFetchResult(
                        resultFactory.failed(
                            FetchFailure(
                                RequestFailure.UNSUPPORTED_AD_TYPE,
                                fetchMessage
                            )
                        )
                    )

                    // If the adapter supports this ad type at all, the mismatch is reported as the
                    // banner size; otherwise the ad type itself is reported as unsupported.
                    val message = if (adapter.allAdTypeCapabilities.contains(options.adType)) {
                        "Unsupported banner size"
                    } else {
                        "Unsupported ad type"
                    }

                    reporter.reportUnsupportedAdType(
                        mediationRequest!!,
                        entry.networkModel,
                        message
                    )

                    NetworkStatus.UNSUPPORTED_AD_TYPE
                }
            }
        } else {
            Logger.debug(
                "Waterfall - $name - Rejected, adapter failed to start"
            )

            entry.applyFetchResult(
                FetchResult(
                    System.currentTimeMillis(),
                    FetchFailure.ADAPTER_NOT_STARTED
                )
            )

            reporter.reportAdapterNotStarted(
                mediationRequest!!,
                entry.networkModel,
                MapUtils.get(adapterPool.startFailures, name) as AdapterErrorType?
            )

            NetworkStatus.ADAPTER_ERROR
        }

        reportStatus(entry, status)
    }

    /**
     * Every entry starts with the same NOT_YET_REQUESTED failure instance, so onAdapterFetchResult
     * sees a failure as the previous result on each entry's first change.
     */
    fun initEntries() {
        val fetchResult =
            resultFactory.failed(
                FetchFailure(
                    RequestFailure.NOT_YET_REQUESTED,
                    "Not yet requested"
                )
            )

        for (networkModel in networks) {
            // Adapter lookup is synchronized on the pool. A null adapter is kept and later
            // rejected by checkEntry as not started.
            val adapter: NetworkAdapter? = synchronized(adapterPool) {
                adapterPool.getAdapter(networkModel.name, true)
            }
            val entry = WaterfallEntry(adapter, networkModel, fetchResult, resultFactory)
            entry.resultListener = { previousResult, newResult -> onAdapterFetchResult(entry, previousResult, newResult) }
            entries.add(entry)
        }

        // Created last, after all entries are added; adding to entries afterwards would invalidate
        // this list iterator.
        entryIterator = entries.iterator()
    }

    /** Starts the audit timeout and fetches the first network; a waterfall without networks ends at once. */
    fun start() {
        // The timeout is scheduled before the first fetch, so it covers the whole waterfall. With
        // no entries, the audit ends at once, and the scheduled timeout still runs but returns
        // because resultFuture is done.
        scheduleAuditTimeout()
        val iterator = entryIterator!!
        if (iterator.hasNext()) {
            checkEntry(iterator.next(), false)
        } else {
            finishAudit()
        }
    }

    /**
     * The Int auditTimeoutMs is widened to Long for the delay. The scheduled task is never
     * cancelled here, so onAuditTimeout relies on resultFuture and auditFinished to do nothing
     * after an earlier end.
     */
    fun scheduleAuditTimeout() {
        val seconds = auditTimeoutMs / 1000L
        Logger.debug(
            "Waterfall - Setting audit timeout for $auditTimeoutMs ms"
        )
        scheduler.schedule(Runnable { onAuditTimeout(seconds) }, auditTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
    }

    /**
     * Lists each entry's own toString followed by a newline and a tab, or None when there are no
     * entries.
     */
    override fun toString(): String {
        val list: List<*> = entries
        val sb = StringBuilder("\nWaterfall Mediation Networks:\n")
        if (list.isEmpty()) {
            sb.append("\t+-- None")
        } else {
            for (entry in list) {
                sb.append(entry).append("\n\t")
            }
        }
        return sb.toString()
    }
}
