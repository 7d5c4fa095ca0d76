package com.fyber.fairbid.mediation

import android.net.Uri
import app.mediation.AdEvents
import app.mediation.AdRequestManager
import app.mediation.AdTypeConfigs
import app.mediation.AutoRequestController
import app.mediation.PlacementRequestResult
import app.mediation.AdapterRegistry
import app.mediation.AppInfo
import app.mediation.ConfigParser
import app.mediation.ExpirationManager
import app.mediation.ImpressionsStore
import app.mediation.MediationEventReporter
import app.mediation.MediationManagerAction
import app.mediation.DeviceNetworkInfo
import app.mediation.TestSuitePopupController
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Starts mediation: fetches the app's config from the config server (the JVM property `fairbid.config.endpoint`, else
 * the SDK's own URL), hands its placements to the placements handler and its networks to the adapter pool, and reports
 * the start, or why it failed, as events.
 */
class MediationManager(
    private val executorService: ScheduledThreadPoolExecutor,
    private val contextReference: ContextReference,
    adapterRegistry: AdapterRegistry,
    clock: Utils.ClockHelper,
    private val reporter: MediationEventReporter,
    private val autoRequestController: AutoRequestController,
    private val eventBus: AdEvents,
    private val fairBidState: FairBidState,
    private val adRequestManager: AdRequestManager,
    private val adapterPool: AdapterPool,
    private val mediationConfig: MediationConfig,
    private val userSessionTracker: UserSessionTracker,
    private val appInfo: AppInfo,
    networkInfo: DeviceNetworkInfo,
    private val placementsHandler: PlacementsHandler,
    private val expirationManager: ExpirationManager,
) {
    /** The id of this process's mediation session, which each request carries. */
    private val mediationSessionId = UUID.randomUUID().toString()

    /** Starts once; a start while the SDK is started or starting does nothing. Nothing is thrown at the caller. */
    fun start() {
        // beginStart checks the state and moves it under one lock, so two concurrent starts cannot
        // both get past this.
        if (!fairBidState.beginStart()) {
            // FAILED right after a refused beginStart means the OS check failed, as a started or
            // starting SDK leaves the state unchanged.
            if (fairBidState.state == FairBidState.State.FAILED) {
                // Int.MIN_VALUE keeps this report apart from the config request's statuses, -1 for
                // no answer included.
                fail(Int.MIN_VALUE, "Android API level below the minimum")
            } else {
                Logger.info("FairBid is already started")
            }
            return
        }
        // Set before the config is requested, so automatic requests have a handler by the time
        // placements arrive.
        autoRequestController.placementsHandler = placementsHandler
        // Installed before the config request runs, so a crash in the SDK during the start is
        // reported too.
        reportCrashes()
        // The config request is built and sent on the executor; the caller's thread does none of
        // the network work.
        executorService.execute { requestConfig() }
    }

    private fun requestConfig() {
        // A JVM property set on the process overrides the endpoint, such as for a test server.
        val url = Uri.parse(System.getProperty("fairbid.config.endpoint") ?: DEFAULT_CONFIG_ENDPOINT).buildUpon()
        // Null parameters are left out rather than sent as the text "null".
        reporter.systemParamsProvider.collectParams().forEach { (key, value) ->
            if (value != null) url.appendQueryParameter(key, value.toString())
        }
        HttpClient.createHttpConnectionBuilder(url.build().toString()).withResponseHandler(object : JsonObjectResponseHandler {
            override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?) {
                try {
                    // An empty body becomes an empty config object; the parser decides whether
                    // that is usable.
                    onConfig(ConfigParser.parseFullConfig(response ?: JSONObject()))
                } catch (e: Exception) {
                    // A config the parser rejects, or a failure while applying it, fails the start
                    // with the status that delivered it.
                    fail(statusCode, "The config can't be used: $e")
                }
            }

            override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, message: String?) {
                // A non-2xx status, a body that is no JSON object, or no answer at all (status -1)
                // ends the start here.
                fail(statusCode, "The config request failed: $message")
            }
        }).build().trigger(executorService)
    }

    private fun onConfig(config: ConfigParser.FullConfig) {
        mediationConfig.sdkConfiguration = config.sdkConfig
        mediationConfig.exchangeData = config.exchangeData
        mediationConfig.adTransparencyConfiguration = config.adTransparencyConfiguration
        mediationConfig.isTestSuitePopupEnabled = config.testSuitePopupEnabled
        // The pool first: the placements' listeners (the test suite's registry) take its adapters with the placements
        adapterPool.configure(config.adapterConfigurations, config.placements.values)
        placementsHandler.setPlacements(config.placements)
        Logger.info("FairBid started with ${config.placements.size} placements and ${config.adapterConfigurations.size} networks")
        // The start is not finished here: startDone runs on the executor once the adapters are
        // ready.
        val startDone = MediationManagerAction(this)
        adapterPool.adaptersReady.addListener(Runnable { startDone() }, executorService)
    }

    /** Ends the start: [started], it is reported, and the test suite's popup offered; else FairBidState says failed. */
    fun finishStart(started: Boolean) {
        // The state moves first, so code reacting to the reports below already sees STARTED.
        fairBidState.finishStart(started)
        // A failed start reports nothing here; fail reports it, with its status.
        if (!started) return
        reporter.reportSdkStart()
        reporter.reportSavedCrash()
        reporter.reportMediationStart(adapterPool.allAdapters(), false)
        // Completed only on success.
        mediationConfig.loadedFuture.set(true)
        // The popup needs an activity; with none in the foreground it is not offered.
        contextReference.foregroundActivity?.let { TestSuitePopupController(appInfo).showPopupIfNeeded(it, mediationConfig) }
    }

    private fun fail(statusCode: Int, message: String) {
        Logger.error("FairBid did not start: $message")
        // The state becomes FAILED before the report goes out, so a new start() is accepted from
        // then on.
        finishStart(false)
        reporter.reportSdkStartFail(statusCode, message)
    }

    /** Whether [reportCrashes] installed its handler; a start after a failed one must not install a second. */
    private var reportingCrashes = false

    /** Reports an uncaught exception thrown in the SDK's code, then hands it on to the app's handler. */
    private fun reportCrashes() {
        // A failed start lets start() run again; this keeps a second try from wrapping the handler
        // again.
        if (reportingCrashes) return
        reportingCrashes = true
        // Read before it is replaced, so every crash still reaches the handler installed before.
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (throwable.stackTrace.any { it.className.startsWith("app.mediation.") || it.className.startsWith("com.fyber.") }) {
                val reported = CountDownLatch(1)
                // The report runs asynchronously; the latch holds the crashing thread until it is
                // done.
                reporter.reportUncaughtException(throwable, adapterPool, false) { reported.countDown() }
                // At most 5 seconds, so a stuck report cannot hold up the crash.
                reported.await(CRASH_REPORT_WAIT_SECONDS, TimeUnit.SECONDS)
            }
            // Null when no handler was installed before.
            appHandler?.uncaughtException(thread, throwable)
        }
    }

    /** [request] as this session runs it: with the session's id. */
    fun withSessionId(request: MediationRequest, sessionId: String): MediationRequest = request.apply { mediationSessionId = sessionId }

    /** Runs [request] of the placement through the placements handler. */
    fun requestPlacement(
        placementsHandler: PlacementsHandler,
        placementId: Int,
        adType: Constants.AdType,
        request: MediationRequest,
    ): SettableFuture<PlacementRequestResult> = placementsHandler.requestPlacement(placementId, adType, request)

    /** The show of the placement failed before a network showed anything: its listeners are told. */
    fun onShowFailed(placementId: Int, displayResult: DisplayResult, adType: Constants.AdType) {
        Logger.debug("MediationManager - the show of $adType $placementId failed: ${displayResult.errorMessage}")
        // Goes out on the event stream, which the placement's listeners read.
        eventBus.stream.sendEvent(AdEvents.AdDisplayEvent(placementId, displayResult, adType))
    }

    /** The user's session counts the display's impression, its first click and its reward. */
    fun trackDisplay(display: AdDisplay, adType: Constants.AdType) {
        // Only shown == true counts; false or null leaves the impression untracked.
        display.adDisplayedListener.addListener({ shown, _ -> if (shown == true) userSessionTracker.trackImpression(adType) }, executorService)
        // Counted once per display: only the first click completes this future.
        display.clickEventStream.firstEventFuture.addListener(Runnable { userSessionTracker.trackClick(adType) }, executorService)
        // Only rewarded == true counts as a completion.
        display.rewardListener.addListener({ rewarded, _ -> if (rewarded == true) userSessionTracker.trackCompletion() }, executorService)
    }

    /**
     * Once the fill of [request] is on screen, the placement is requested again where auto-requesting is on for it; a
     * banner refreshes by itself, and a test-suite request is left alone.
     */
    fun requestAgainAfterShow(
        placementsHandler: PlacementsHandler,
        request: MediationRequest,
        display: AdDisplay,
        adType: Constants.AdType,
        placementId: Int,
    ) {
        // Banners refresh on their own, and test-suite requests start no further requests.
        if (adType == Constants.AdType.BANNER || request.isTestSuiteRequest) return
        display.adDisplayedListener.addListener({ shown, _ ->
            if (shown == true && autoRequestController.isPlacementEnabled(placementId, adType)) {
                Logger.debug("MediationManager - $adType $placementId was shown, requesting it again")
                // Marked as automatic so it is told apart from the app's own requests.
                placementsHandler.requestAd(MediationRequest(adType, placementId).apply { isAutoRequest = true })
            }
        }, executorService)
    }

    fun setMuted(muted: Boolean) {
        // Reaches every adapter in the pool at this moment.
        adapterPool.allAdapters().forEach { it.muteAdsOnStart(muted) }
    }

    companion object {
        /** The waits between a placement's automatic requests, in seconds, when its ad type's config names none. */
        private val DEFAULT_AUTO_REQUEST_BACKOFF = intArrayOf(5, 10, 20, 40, 80, 160)

        /** The waits between a placement's automatic requests, in seconds: the ad type's "auto_request_backoff". */
        @JvmStatic
        fun autoRequestBackoff(manager: MediationManager, adType: Constants.AdType): IntArray {
            // Null when the ad type's config has no array under the key.
            val configured: JSONArray? = AdTypeConfigs.forAdType(adType, manager.mediationConfig.sdkConfiguration)
                .get("auto_request_backoff", null as JSONArray?)
            // An empty array also falls back to the defaults, and an entry that is not a number
            // makes getInt throw. [3, 6] gives waits of 3, then 6 seconds.
            return configured?.let { json -> IntArray(json.length()) { json.getInt(it) } }?.takeIf { it.isNotEmpty() }
                ?: DEFAULT_AUTO_REQUEST_BACKOFF
        }

        /** The ad-event bus. */
        @JvmStatic
        fun eventBus(manager: MediationManager): AdEvents = manager.eventBus

        /** The event reporter. */
        @JvmStatic
        fun reporter(manager: MediationManager): MediationEventReporter = manager.reporter

        /** The banners' manager. */
        @JvmStatic
        fun adRequestManager(manager: MediationManager): AdRequestManager = manager.adRequestManager

        @JvmStatic
        fun contextReference(manager: MediationManager): ContextReference = manager.contextReference

        /** The auction fills waiting to expire. */
        @JvmStatic
        fun expirationManager(manager: MediationManager): ExpirationManager = manager.expirationManager

        /** The impressions shown, which capping rules count. */
        @JvmStatic
        fun impressionsStore(manager: MediationManager): ImpressionsStore = manager.placementsHandler.impressionsStore

        @JvmStatic
        fun executorService(manager: MediationManager): ScheduledThreadPoolExecutor = manager.executorService

        @JvmStatic
        fun autoRequestController(manager: MediationManager): AutoRequestController = manager.autoRequestController

        @JvmStatic
        fun mediationSessionId(manager: MediationManager): String = manager.mediationSessionId

        @JvmStatic
        fun placementsHandler(manager: MediationManager): PlacementsHandler = manager.placementsHandler

        /**
         * Used only when the fairbid.config.endpoint property is unset.
         */
        const val DEFAULT_CONFIG_ENDPOINT = "https://mediation-config.example/config"
        /**
         * Bounds how long a crashing thread waits for its report to go out.
         */
        private const val CRASH_REPORT_WAIT_SECONDS = 5L
    }
}
