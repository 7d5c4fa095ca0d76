/*
 * Turns adapter-level display events into analytics. onEvent picks out unhandled display events,
 * and attachListeners hooks callbacks onto that AdDisplay's futures and event streams, each
 * registered with the executor. The callbacks fire impression and click tracking URLs and build
 * EventRecords through tracker, which EventPublisher sends via tracker's blocking sender. Show
 * events carry latency since show start and age since fill, while click and close events carry
 * latency since fetch.
 */
package app.mediation

import android.text.TextUtils
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Reporter that listens to adapter-level events (display, click, impression, close, reward)
 * and sends the corresponding Fyber SDK analytics upon receiving such events.
 */
internal class TrackingEventReporter(
    executor: ScheduledThreadPoolExecutor,
    tracker: MediationEventReporter,
    timeProvider: Utils.ClockHelper
) :
    EventStream.EventListener<Any> {
    /**
     * Used for every listener callback and tracking request trigger; it is held as an
     * ExecutorService although a ScheduledThreadPoolExecutor is passed in.
     */
    val executor: ExecutorService
    /**
     * Creates every event record and supplies the eventFactory and blockingEventSender used by
     * each report.
     */
    val tracker: MediationEventReporter
    private val timeProvider: Utils.ClockHelper

    init {
        this.executor = executor
        this.tracker = tracker
        this.timeProvider = timeProvider
    }

    /**
     * The cast throws ClassCastException for any object that is not an AdEvents.AdEvent. Only type
     * 1 events not yet marked handled get listeners, and their display and placementShow must be
     * non-null or !! throws.
     */
    public override fun onEvent(event: Any) {
        val adEvent: AdEvents.AdEvent = event as AdEvents.AdEvent
        // Type 1 is an ad display event
        if (adEvent.eventType == 1) {
            val adDisplayEvent: AdEvents.AdDisplayEvent = adEvent as AdEvents.AdDisplayEvent
            if (!adDisplayEvent.handled) {
                attachListeners(
                    adDisplayEvent.display!!,
                    adDisplayEvent.request,
                    adDisplayEvent.placementShow!!
                )
            }
        }
    }

    /**
     * Does nothing unless the store result has a successful fetch. The impression and click URLs
     * are read once here and captured by the callbacks.
     */
    public fun attachListeners(
        adDisplay: AdDisplay,
        mediationRequest: MediationRequest,
        placementShow: FetchResultInfo
    ) {
        val storeResult: PlacementRequestResult = placementShow.storeResult
        if (!storeResult.hasSuccessfulFetch()) {
            return
        }
        val adType: Constants.AdType = storeResult.placement.adType
        // Tracking URLs come from the resolved result's mediation ids; the impression and click
        // URLs may be null or empty and are checked with TextUtils.isEmpty before use.
        val trackingUrls: TrackingUrlInfo =
            storeResult.resolveResult().getMediationIds()
        val impressionUrl: String? = trackingUrls.getImpressionUrl()
        // The displayed callback reports SHOW_SUCCESS unless the request is a refresh.
        adDisplay.adDisplayedListener.addListener(
            SettableFuture.CompletionAction({ wasSuccess: Boolean?, throwable: Throwable? ->
                handleAdDisplayed(
                    mediationRequest,
                    placementShow,
                    adDisplay,
                    impressionUrl,
                    wasSuccess,
                    throwable
                )
            }), executor
        )
        // Attached only when the display supports billable impressions. handleAdDisplayed checks
        // the same flag, so the impression URL is fired from only one of the two callbacks.
        if (adDisplay.supportsBillableImpressionCallback()) {
            adDisplay.billableImpressionListener.addListener(
                SettableFuture.CompletionAction({ wasSuccess: Boolean?, throwable: Throwable? ->
                    handleBillableImpression(
                        impressionUrl,
                        placementShow,
                        wasSuccess,
                        throwable
                    )
                }), executor
            )
        }
        // Banners get no display-result or close tracking; for other types, only the first
        // DisplayResult event is observed.
        if (placementShow.getAdType() !== Constants.AdType.BANNER) {
            val displayEventStream: EventStream<DisplayResult> = adDisplay.displayEventStream
            val futureDisplayResult: SettableFuture<DisplayResult> =
                displayEventStream.getFirstEventFuture()
            futureDisplayResult.addListener(
                SettableFuture.CompletionAction({ result, throwable ->
                    handleDisplayResult(
                        placementShow,
                        result,
                        throwable
                    )
                }), executor
            )
            adDisplay.closeListener.addListener(
                SettableFuture.CompletionAction({ wasSuccess: Boolean?, throwable: Throwable? ->
                    handleAdClosed(
                        placementShow,
                        wasSuccess,
                        throwable
                    )
                }), executor
            )
        }
        val clickUrlResult: String? = trackingUrls.getClickUrl()
        // For banners, every event on the click stream is handled, so each click is reported.
        // Other formats observe only the stream's first-event future, which is handed to
        // ClickFutureListener with the click URL.
        if (adType === Constants.AdType.BANNER) {
            adDisplay.clickEventStream.addListener({ wasSuccess: Boolean? ->
                handleClickResult(
                    clickUrlResult,
                    placementShow,
                    wasSuccess
                )
            }, executor)
        } else {
            val firstEventStream: SettableFuture<Boolean> =
                adDisplay.clickEventStream.getFirstEventFuture()
            firstEventStream.addListener(
                ClickFutureListener(
                    this,
                    firstEventStream,
                    clickUrlResult,
                    placementShow
                ), executor
            )
        }
        val rewardingUrlResult: String? = trackingUrls.getRewardUrl()
        // Reward tracking applies only to REWARDED placements, and RewardListener receives the
        // reward future and the reward URL.
        if (adType === Constants.AdType.REWARDED) {
            val rewardListener: SettableFuture<Boolean> = adDisplay.rewardListener
            rewardListener.addListener(
                RewardListener(this, rewardListener, rewardingUrlResult, placementShow),
                executor
            )
        }
    }

    /**
     * Runs when the adDisplayedListener future completes; any result other than true reports
     * nothing.
     */
    private fun handleAdDisplayed(
        request: MediationRequest,
        placementShow: FetchResultInfo,
        display: AdDisplay,
        impressionUrl: String?,
        success: Boolean?,
        exception: Throwable?
    ) {
        Logger.debug("TrackingEventReporter - result: $success")
        if (success == true) {
            // Refresh requests skip SHOW_SUCCESS, but the impression URL below still fires for
            // them.
            if (!request.isRefresh) { // Report SHOW_SUCCESS event
                reportShowEvent(SHOW_SUCCESS, placementShow, null)
            }
            if (!display.supportsBillableImpressionCallback()) {
                if (!TextUtils.isEmpty(impressionUrl)) { // Report adapter impression
                    HttpClient.createHttpConnectionBuilder(impressionUrl).build().trigger(executor)
                } else {
                    Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
                }
            }
        }
    }

    /**
     * Handles the impression for displays with billable-impression support. On a true result it
     * fires the impression URL if present and sends BILLABLE_SHOW_SUCCESS whether or not the URL
     * was found.
     */
    private fun handleBillableImpression(
        impressionUrl: String?,
        placementShow: FetchResultInfo,
        success: Boolean?,
        exception: Throwable?
    ) {
        Logger.debug("TrackingEventReporter - billable impression: $success")
        if (success == true) {
            if (!TextUtils.isEmpty(impressionUrl)) {
                HttpClient.createHttpConnectionBuilder(impressionUrl).build().trigger(executor)
            } else {
                Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
            }
            reportShowEvent(SHOW_BILLABLE_IMPRESSION, placementShow, null)
        }
    }

    /**
     * On a true result, the network click URL is fired only if it is non-empty, while the AD_CLICK
     * analytics event is sent either way. A false or null result only logs.
     */
    public fun handleClickResult(
        clickUrl: String?,
        placementShow: FetchResultInfo,
        success: Boolean?
    ) {
        if (success == true) {
            if (!TextUtils.isEmpty(clickUrl)) { // Report adapter click
                HttpClient.createHttpConnectionBuilder(clickUrl).build().trigger(executor)
            }
            // Report AD_CLICK event
            reportAdClick(placementShow)
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful")
        }
    }

    /**
     * A successful display result reports nothing. A timeout failure is reported here with
     * display_timeout. Any other error, or a failure with no error object, goes through
     * reportShowEvent as SHOW_FAIL_ERROR.
     */
    private fun handleDisplayResult(
        placementShow: FetchResultInfo,
        result: DisplayResult,
        exception: Throwable?
    ) {
        Logger.debug("TrackingEventReporter - DisplayResult: $result")
        if (!result.isSuccess()) {
            val error: DisplayResult.Error? = result.getError()
            if (error != null
                && error.getErrorType() === DisplayResult.ErrorType.TIMEOUT
            ) {
                // Report SHOW_FAIL_TIMEOUT event
                val displayTimeout: Long = result.getDisplayTimeout().toLong()
                // Example: the show started at 1000 ms, the fill happened at 400 ms and now is
                // 1600 ms, so latency is 600 and age is 1200.
                val currentTime: Long = System.currentTimeMillis()
                val latency: Long = currentTime - placementShow.getShowStartTime()
                val age: Long = currentTime - placementShow.storeResult.getFillTime()
                val event: EventRecord = tracker.createEvent(
                    tracker.eventFactory.createEvent(AnalyticsEventType.SHOW_FAIL_TIMEOUT),
                    placementShow.getAdType(), placementShow.getPlacementId()
                )
                MediationEventReporter.putAgeAndLatency(event, placementShow, latency, age)
                event.extras.put("display_timeout", displayTimeout)
                val bidInfo =
                    placementShow.storeResult.resolveResult()
                event.mediationIds = MediationEventReporter.fromResponseHeaders(bidInfo)
                val requestType: PlacementRequestResult.RequestType? =
                    placementShow.storeResult.getRequestType()
                // An empty label is stored as null, so fallback_name holds either a non-empty
                // label or null.
                if (requestType != null) {
                    event.extras.put("fallback", requestType.getFallback())
                    val label: String = requestType.getLabel()
                    event.extras.put(
                        "fallback_name",
                        if (label.length > 0) label else null
                    )
                }
                EventPublisher.sendEvent(tracker.blockingEventSender, event, "event", event, false)
            } else {
                // Report SHOW_FAIL_ERROR event
                val errorMessage: String? = result.getErrorMessage()
                reportShowEvent(SHOW_FAIL_ERROR, placementShow, errorMessage)
            }
        }
    }

    /**
     * Only a true close result sends AD_CLOSE. Latency runs from fetchTime rather than show start;
     * for example, fetched at 2000 ms and closed at 9000 ms gives 7000.
     */
    private fun handleAdClosed(
        placementShow: FetchResultInfo,
        success: Boolean?,
        exception: Throwable?
    ) {
        if (success == true) {
            val fetchTime: Long = placementShow.fetchTime.toLong()
            val latency: Long = System.currentTimeMillis() - fetchTime
            // Create AD_CLOSE event
            val event: EventRecord = tracker.createEvent(
                tracker.eventFactory.createEvent(AnalyticsEventType.AD_CLOSE),
                placementShow.getAdType(), placementShow.getPlacementId()
            )
            MediationEventReporter.applyPlacementRequestResult(event, placementShow.storeResult)
            val bidInfo = placementShow.storeResult.resolveResult()
            event.mediationIds = MediationEventReporter.fromResponseHeaders(bidInfo)
            event.extras.put("latency", latency)
            EventPublisher.sendEvent(tracker.blockingEventSender, event, "event", event, false)
        }
    }

    /**
     * Maps the private codes 1, 2 and 3 to SHOW_SUCCESS, SHOW_FAIL_ERROR and
     * BILLABLE_SHOW_SUCCESS. Any other code computes the timings and sends nothing. Latency and
     * age come from one timestamp taken before the branch, and message is used only for
     * SHOW_FAIL_ERROR.
     */
    public fun reportShowEvent(
        eventType: Int,
        placementShow: FetchResultInfo,
        message: String?
    ) {
        val currentTime: Long = System.currentTimeMillis()
        val latency: Long = currentTime - placementShow.getShowStartTime()
        val age: Long = currentTime - placementShow.storeResult.getFillTime()
        when (eventType) {
            SHOW_SUCCESS -> {
                val event: EventRecord = tracker.createEvent(
                    tracker.eventFactory.createEvent(AnalyticsEventType.SHOW_SUCCESS),
                    placementShow.getAdType(), placementShow.getPlacementId()
                )
                MediationEventReporter.putAgeAndLatency(event, placementShow, latency, age)
                val bidInfo = placementShow.storeResult.resolveResult()
                event.mediationIds = MediationEventReporter.fromResponseHeaders(bidInfo)
                val networkResult: NetworkResult? =
                    placementShow.storeResult.getNetworkResult()
                // A missing network result or a pricing value of exactly 0.0 is sent as a null
                // ecpm, so a zero price is never reported.
                var ecpm: Double? = null
                if (networkResult != null) {
                    val value: Double = networkResult.getPricingValue()
                    if (value != 0.0) {
                        ecpm = value
                    }
                }
                event.extras.put("ecpm", ecpm)
                val userId: String? = UserInfo.getUserId()
                event.extras.put("user_id", userId)
                // Show options with an empty custom parameter map are treated like no options, so
                // customParams is set only when at least one parameter exists.
                var showOptions: ShowOptions? = placementShow.getShowOptions()
                if (showOptions != null) {
                    if (showOptions.getCustomParameters().isEmpty()) {
                        showOptions = null
                    }
                    if (showOptions != null) {
                        val customParametersObject =
                            CustomParams(showOptions.getCustomParameters())
                        event.customParams = customParametersObject
                    }
                }
                val requestType: PlacementRequestResult.RequestType? =
                    placementShow.storeResult.getRequestType()
                if (requestType != null) {
                    event.extras.put("fallback", requestType.getFallback())
                    val label: String = requestType.getLabel()
                    event.extras.put("fallback_name", if (label.length > 0) label else null)
                }
                EventPublisher.sendEvent(tracker.blockingEventSender, event, "event", event, false)
            }
            // Carries the same age, latency, mediation ids and fallback extras as a success, plus
            // error_message, but no ecpm, user id or custom params.
            SHOW_FAIL_ERROR -> {
                val errorEvent: EventRecord = tracker.createEvent(
                    tracker.eventFactory.createEvent(AnalyticsEventType.SHOW_FAIL_ERROR),
                    placementShow.getAdType(), placementShow.getPlacementId()
                )
                MediationEventReporter.putAgeAndLatency(errorEvent, placementShow, latency, age)
                errorEvent.extras.put("error_message", message)
                val errorBidInfo = placementShow.storeResult.resolveResult()
                errorEvent.mediationIds = MediationEventReporter.fromResponseHeaders(errorBidInfo)
                val errorRequestType: PlacementRequestResult.RequestType? =
                    placementShow.storeResult.getRequestType()
                if (errorRequestType != null) {
                    errorEvent.extras.put("fallback", errorRequestType.getFallback())
                    val errorLabel: String = errorRequestType.getLabel()
                    errorEvent.extras.put(
                        "fallback_name",
                        if (errorLabel.length > 0) errorLabel else null
                    )
                }
                EventPublisher.sendEvent(
                    tracker.blockingEventSender,
                    errorEvent,
                    "event",
                    errorEvent,
                    false
                )
            }
            // Billable events carry only age, latency and mediation ids, with no fallback or
            // pricing extras.
            SHOW_BILLABLE_IMPRESSION -> {
                val billableEvent: EventRecord = tracker.createEvent(
                    tracker.eventFactory.createEvent(AnalyticsEventType.BILLABLE_SHOW_SUCCESS),
                    placementShow.getAdType(), placementShow.getPlacementId()
                )
                MediationEventReporter.putAgeAndLatency(billableEvent, placementShow, latency, age)
                val billableBidInfo = placementShow.storeResult.resolveResult()
                billableEvent.mediationIds = MediationEventReporter.fromResponseHeaders(billableBidInfo)
                EventPublisher.sendEvent(
                    tracker.blockingEventSender,
                    billableEvent,
                    "event",
                    billableEvent,
                    false
                )
            }
        }
    }

    /**
     * Works like handleAdClosed: latency runs from fetchTime, and request details come from
     * applyPlacementRequestResult rather than putAgeAndLatency.
     */
    public fun reportAdClick(placementShow: FetchResultInfo) {
        val fetchTime: Long = placementShow.fetchTime.toLong()
        val latency: Long = System.currentTimeMillis() - fetchTime
        // Create AD_CLICK event
        val event: EventRecord = tracker.createEvent(
            tracker.eventFactory.createEvent(AnalyticsEventType.AD_CLICK),
            placementShow.getAdType(), placementShow.getPlacementId()
        )
        MediationEventReporter.applyPlacementRequestResult(event, placementShow.storeResult)
        val bidInfo = placementShow.storeResult.resolveResult()
        event.mediationIds = MediationEventReporter.fromResponseHeaders(bidInfo)
        event.extras.put("latency", latency)
        EventPublisher.sendEvent(tracker.blockingEventSender, event, "event", event, false)
    }

    /**
     * Private codes passed to reportShowEvent; they are separate from the AdEvent type value 1
     * checked in onEvent.
     */
    companion object {
        private const val SHOW_SUCCESS: Int = 1
        private const val SHOW_FAIL_ERROR: Int = 2
        private const val SHOW_BILLABLE_IMPRESSION: Int = 3
    }
}
