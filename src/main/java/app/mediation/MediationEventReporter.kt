/*
 * Builds analytics event records for SDK start, mediation, auction, network fetch, banner refresh,
 * ad metadata and crash moments, and hands them to an event sender. Most report methods create a
 * record from eventFactory, stamp it with request, network, auction-header and privacy data
 * through the companion helpers, and pass it to blockingEventSender.outputEvent with false. Start,
 * start-fail and crash events instead go out through eventSender.send with a ResponseHandler whose
 * RunnableCallback drives retries on an executor. Crash events are saved through crashReportUtils
 * and cleared only in a success callback, and reportSavedCrash later sends any saved report.
 * Events that list networks wait until the adapter status repository is ready before the list is
 * built and the send begins.
 */
package app.mediation

import android.text.TextUtils
import com.fyber.SdkStatus
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The public fields are read by the companion's static helpers, which take the reporter as an
 * argument. The start, start-fail and crash paths read eventSender, startEventResponseHandler,
 * foregroundRunnableFactory, installMetricsManager, systemParamsProvider and crashReportUtils from
 * it. The other report methods mostly use eventFactory, privacyParamsFactory,
 * autoRequestController and blockingEventSender.
 */
class MediationEventReporter(
    @JvmField val eventFactory: EventRecord.EventFactory,
    @JvmField val privacyParamsFactory: PrivacyParamsFactory,
    ioExecutorService: ScheduledThreadPoolExecutor,
    @JvmField val clockHelper: Utils.ClockHelper,
    @JvmField val screenUtils: ScreenUtils,
    @JvmField val eventSender: EventExecutor,
    @JvmField val blockingEventSender: BlockingEventSender,
    @JvmField val startEventResponseHandler: StartEventResponseHandler,
    @JvmField val systemParamsProvider: EventRequestFactory,
    @JvmField val foregroundRunnableFactory: EventSenderFactoryHolder.EventSenderFactory,
    @JvmField val trackingIDsUtils: TrackingIdsUtils,
    @JvmField val crashReportUtils: CrashReportUtils,
    @JvmField val installMetricsManager: EventLog,
    @JvmField val fullscreenAdCloseTimestampTracker: TimestampStore,
    @JvmField val autoRequestController: AutoRequestController,
    @JvmField val dataHolder: DataHolder,
    @JvmField val fairBidStartOptions: FairBidStartOptions,
) {

    /**
     * The same pool passed in as ioExecutorService, exposed under the ScheduledExecutorService
     * type. It runs the deferred start and start-fail preparation, the mediation-start network
     * lookup, the saved-crash send and their RunnableCallback retries.
     */
    @JvmField
    val ioExecutor: ScheduledExecutorService = ioExecutorService

    fun reportSdkStart() {
        // The plugin version, soomla flag and advertising-id flag are set on the calling thread.
        // System params, framework info and install metrics are added later in
        // prepareSdkStartEvent on ioExecutor, which then starts the send, so this method returns
        // before anything is sent.
        val event = eventFactory.create(AnalyticsEvent.SDK_START).apply {
            customParameters["fairbid_sdk_plugin_version"] = SdkStatus.pluginVersion()
            customParameters["soomla_integrated"] = dataHolder.soomlaIntegrated.value
            customParameters["advertising_id_disabled"] = !fairBidStartOptions.advertisingIdEnabled
        }
        ioExecutor.execute {
            prepareSdkStartEvent(event, this)
        }
    }

    fun reportSdkStartFail(statusCode: Int, errorMessage: String?) {
        // Carries the same three base parameters as the start event. Status code and error message
        // are attached later in prepareSdkStartFailEvent, which omits them for Int.MIN_VALUE and
        // for null or empty text.
        val event = eventFactory.create(AnalyticsEvent.SDK_START_FAIL).apply {
            customParameters["fairbid_sdk_plugin_version"] = SdkStatus.pluginVersion()
            customParameters["soomla_integrated"] = dataHolder.soomlaIntegrated.value
            customParameters["advertising_id_disabled"] = !fairBidStartOptions.advertisingIdEnabled
        }
        ioExecutor.execute {
            prepareSdkStartFailEvent(event, this, statusCode, errorMessage)
        }
    }

    fun reportMissingMetadata(
        mediationRequest: MediationRequest,
        reason: MissingMetadataException.MissingMetadataReason,
    ) {
        // Built without withAutoRequestingState or privacyParams, so this event carries no
        // auto_requesting_enabled parameter and no privacy data.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.SNOOPY_MISSING_METADATA).apply {
                requestInfo = mediationRequest.createRequestInfo()
                networkInfo = mediationRequest.getNetworkModel().createNetworkInfo()
                auctionData = fromResponseHeaders(mediationRequest.getAuctionData())
                // triggered_by is fixed to impression on this path, whatever the request.
                customParameters["triggered_by"] = "impression"
                customParameters["reason"] = reason.toString()
            }, false)
    }

    /** The shown ad's transparency metadata, with its network SDK's version. */
    fun reportMetadata(mediationRequest: MediationRequest, marketingVersion: String, metadataReport: MetadataReport) {
        // Shares the request, network and auction-header fields with reportMissingMetadata; only
        // the custom parameters differ.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.SNOOPY_AD_METADATA).apply {
                requestInfo = mediationRequest.createRequestInfo()
                networkInfo = mediationRequest.getNetworkModel().createNetworkInfo()
                auctionData = fromResponseHeaders(mediationRequest.getAuctionData())
                customParameters["sdk_version"] = marketingVersion
                customParameters["metadata"] = metadataReport.metadata
            }, false)
    }

    /** A rewarded ad was completed, [latency] ms after its show began. */
    fun sendAdCompletionEvent(placementShow: FetchResultInfo, latency: Long) {
        // createEvent returns a copy carrying the auto-requesting flag. The following lines mutate
        // that copy, and that copy is what gets sent.
        val event = createEvent(AnalyticsEvent.AD_COMPLETION, placementShow.adType(), placementShow.placementId())
        event.applyPlacementRequestResult(placementShow.result)
        // Auction fields come from whatever resolveResult returns; a null there leaves all five
        // auction fields null through fromResponseHeaders.
        event.auctionData = fromResponseHeaders(placementShow.result.resolveResult())
        event.customParameters["latency"] = latency
        blockingEventSender.outputEvent(event, false)
    }

    fun reportMediationStart(
        networkAdapters: List<NetworkAdapter>?,
        isCache: Boolean,
    ) {
        // Time since trackingIDsUtils.startTimestamp on the System.currentTimeMillis clock. For
        // example, a start stamp of 10000 read at 10250 gives a latency of 250.
        val latency: Long = System.currentTimeMillis() - trackingIDsUtils.startTimestamp
        val event = eventFactory.create(AnalyticsEvent.MEDIATION_START).apply {
            customParameters["cached"] = isCache
            customParameters["latency"] = latency
        }

        // With adapters, sending waits until the adapter status repository is ready and then runs
        // on ioExecutor with the network list attached. A null or empty list sends at once with no
        // networks.
        if (!networkAdapters.isNullOrEmpty()) {
            val adapterStatusRepository = PlacementManagerHolder.instance.getAdapterStatusRepository()
            adapterStatusRepository.getReady().addListener({
                sendMediationStartWithNetworks(event, networkAdapters, adapterStatusRepository, this)
            }, ioExecutor)
        } else {
            blockingEventSender.outputEvent(event, false)
        }
    }

    fun reportFillDiscarded(placementRequestResult: PlacementRequestResult) {
        // Elapsed time since fillTime on the System.currentTimeMillis clock. For example, a
        // fillTime of 5000 read at 65000 gives an age of 60000.
        val age = System.currentTimeMillis() - placementRequestResult.fillTime
        val event = eventFactory.create(AnalyticsEvent.FILL_DISCARDED)
            .withAutoRequestingState(
                placementRequestResult.placement.getAdType(),
                placementRequestResult.placement.getId()
            ).apply {
                // applyPlacementRequestResult mutates and returns the same copy, so the second
                // apply still works on that record.
                applyPlacementRequestResult(placementRequestResult)
            }.apply {
                customParameters["age"] = age
                privacyParams = privacyParamsFactory.create()
            }
        blockingEventSender.outputEvent(event, false)
    }

    fun reportPmnLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        bidInfo: BidInfo?,
        errorMessage: String,
        latency: Long,
    ) {
        // createEventWithNetwork returns a further copy holding the network, request and auction
        // data. Privacy params, latency and error message are then set on that copy.
        val event = createEventWithNetwork(
            eventFactory.create(AnalyticsEvent.PMN_LOAD_ERROR).withAutoRequestingState(
                placement.getAdType(), placement.getId()
            ), networkModel, adUnit, mediationRequest, bidInfo
        ).apply {
            privacyParams = privacyParamsFactory.create()
            customParameters["latency"] = latency
            customParameters["error_message"] = errorMessage
        }
        blockingEventSender.outputEvent(event, false)
    }

    fun reportAuctionFallback(
        networkModel: NetworkModel?,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        reason: FallbackReason,
        fallbackName: String,
    ) {
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.AUCTION_FALLBACK).apply {
                // With no network model, the network info falls back to the ad unit's source
                // alone.
                networkInfo = networkModel?.createNetworkInfo() ?: AdUnitSource(adUnit.source)
                requestInfo = mediationRequest.createRequestInfo()
                privacyParams = privacyParamsFactory.create()
                customParameters["reason"] = reason.value
                customParameters["fallback_name"] = fallbackName
            }, false)
    }

    fun reportBannerRefreshNoFill(mediationRequest: MediationRequest) {
        // refresh_interval is read straight from the request. No network info or privacy params
        // are attached here.
        val event = eventFactory.create(AnalyticsEvent.BANNER_REFRESH_NO_FILL)
            .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                requestInfo = mediationRequest.createRequestInfo()
                customParameters["refresh_interval"] = mediationRequest.bannerRefreshInterval
            }
        blockingEventSender.outputEvent(event, false)
    }

    fun reportAuctionRequest(
        mediationRequest: MediationRequest,
        latency: Long,
        placement: Placement,
        auditResult: WaterfallAuditResult,
        isFallback: Boolean,
    ) {
        // Starts as a source-only entry from the audited ad unit. This is what is sent when the
        // audit has no winner.
        var networkInfo2 = NetworkEventInfo(
            adUnitSource = auditResult.adUnit.source,
            networkName = null,
            networkInstanceId = null,
            networkTimeoutMs = null,
            adNetworkId = null,
        )
        auditResult.winner?.let { networkResult ->
            val networkModel = networkResult.getNetworkModel()
            // The winner's entry takes its source from networkModel.adUnitId, not from the audited
            // ad unit. For example, fetchTimeout 3000 and networkId 12 give 3000 and 12. With
            // fetchTimeout 0 on a model that is not NON_TRADITIONAL, and networkId -1, both become
            // null; a NON_TRADITIONAL model with fetchTimeout 0 keeps 0.
            networkInfo2 = NetworkEventInfo(
                adUnitSource = networkModel.adUnitId,
                networkName = networkModel.getName(),
                networkInstanceId = networkModel.getInstanceId(),
                networkTimeoutMs = if (networkModel.fetchTimeout != 0 || networkModel.type == NetworkModel.NON_TRADITIONAL) networkModel.fetchTimeout else null,
                adNetworkId = networkModel.networkId.takeIf { networkId -> networkId != -1 },
            )
        }

        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.AUCTION_REQUEST).withAutoRequestingState(
                placement.getAdType(), placement.getId()
            ).apply {
                requestInfo = mediationRequest.createRequestInfo()
                networkInfo = networkInfo2
                privacyParams = privacyParamsFactory.create()
                customParameters["latency"] = latency
                // fast_first_request and fallback are recorded exactly as given by the request and
                // the caller.
                customParameters["fast_first_request"] = mediationRequest.isFastFirstRequest
                customParameters["fallback"] = isFallback
            }, false)
    }

    fun reportTpnFetchTimeout(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        isCache: Boolean
    ) {
        // tmn_timeout stores the model's raw fetchTimeout, even where networkInfo has turned a
        // zero into null.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.TPN_FETCH_TIMEOUT)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    networkInfo = networkModel.createNetworkInfo()
                    requestInfo = mediationRequest.createRequestInfo()
                    privacyParams = privacyParamsFactory.create()
                    customParameters["latency"] = latency
                    customParameters["tmn_timeout"] = networkModel.fetchTimeout
                    customParameters["cached"] = isCache
                }, false
        )
    }

    fun reportTpnFetchFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        isCache: Boolean,
        age: Long
    ) {
        // Same fields as the timeout event plus age. The three fetch-outcome events differ in
        // event type and in whether age and error_message are present.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.TPN_FETCH_FILL)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    networkInfo = networkModel.createNetworkInfo()
                    requestInfo = mediationRequest.createRequestInfo()
                    privacyParams = privacyParamsFactory.create()
                    customParameters["latency"] = latency
                    customParameters["cached"] = isCache
                    customParameters["age"] = age
                    customParameters["tmn_timeout"] = networkModel.fetchTimeout
                }, false
        )
    }

    fun reportTpnFetchNoFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        isCache: Boolean,
        age: Long,
        errorMessage: String?
    ) {
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.TPN_FETCH_NOFILL)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    networkInfo = networkModel.createNetworkInfo()
                    requestInfo = mediationRequest.createRequestInfo()
                    privacyParams = privacyParamsFactory.create()
                    customParameters["latency"] = latency
                    customParameters["cached"] = isCache
                    customParameters["age"] = age
                    customParameters["tmn_timeout"] = networkModel.fetchTimeout
                    // A null or empty error message is left out, so the key is absent rather than
                    // blank. The explicit null check also lets the compiler treat errorMessage as
                    // non-null inside.
                    if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                        customParameters["error_message"] = errorMessage
                    }
                }, false
        )
    }

    fun reportTpnUnsupportedAdType(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        errorMessage: String
    ) {
        // Unlike the fetch-outcome events, no latency, cached or timeout values are recorded.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.TPN_FETCH_UNSUPPORTED_AD_TYPE)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    networkInfo = networkModel.createNetworkInfo()
                    requestInfo = mediationRequest.createRequestInfo()
                    privacyParams = privacyParamsFactory.create()
                    customParameters["error_message"] = errorMessage
                }, false
        )
    }

    fun reportTpnAdapterNotStarted(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        reason: AdapterErrorType
    ) {
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.TPN_FETCH_ADAPTER_NOT_STARTED)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    networkInfo = networkModel.createNetworkInfo()
                    requestInfo = mediationRequest.createRequestInfo()
                    privacyParams = privacyParamsFactory.create()
                    // The error type's value string is stored under error_message, the same key
                    // the free-text errors use.
                    customParameters["error_message"] = reason.value
                }, false
        )
    }

    fun reportAuctionResponseSuccess(
        mediationRequest: MediationRequest,
        adUnit: AdUnitInfo,
        latency: Long,
        statusCode: Int,
        isFallback: Boolean
    ) {
        // networkInfo holds only the ad unit source, not a network model entry.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.AUCTION_RESPONSE_SUCCESS)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    requestInfo = mediationRequest.createRequestInfo()
                    networkInfo = AdUnitSource(adUnit.source)
                    privacyParams = privacyParamsFactory.create()
                    customParameters["latency"] = latency
                    customParameters["status_code"] = statusCode
                    customParameters["fallback"] = isFallback
                }, false
        )
    }

    fun reportAuctionInvalidResponse(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest
    ) {
        // Records only request info, ad unit source and privacy params; no latency or status is
        // recorded.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.AUCTION_INVALID_RESPONSE_ERROR).withAutoRequestingState(
                placement.getAdType(),
                placement.getId()
            ).apply {
                requestInfo = mediationRequest.createRequestInfo()
                networkInfo = AdUnitSource(adUnit.source)
                privacyParams = privacyParamsFactory.create()
            }, false)
    }

    fun reportAuctionResponseError(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        auctionStartTimestamp: Long,
        statusCode: Int,
        errorMessage: String,
        isFallback: Boolean
    ) {
        // Unlike the other auction reports, latency is derived here. For example, a start at 2000
        // read at 2450 gives 450.
        val latency = System.currentTimeMillis() - auctionStartTimestamp
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.AUCTION_RESPONSE_ERROR).withAutoRequestingState(
                placement.getAdType(), placement.getId()
            ).apply {
                requestInfo = mediationRequest.createRequestInfo()
                networkInfo = AdUnitSource(adUnit.source)
                privacyParams = privacyParamsFactory.create()
                customParameters["latency"] = latency
                customParameters["status_code"] = statusCode
                customParameters["error_message"] = errorMessage
                customParameters["fallback"] = isFallback
            }, false
        )
    }

    fun reportAuctionPmnResponseFailure(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        impressionAuctionData: BidInfo?,
        errorMessage: String
    ) {
        // A null network model makes createEventWithNetwork use the ad unit's source, while the
        // auction fields still come from the impressionAuctionData headers.
        blockingEventSender.outputEvent(
            createEventWithNetwork(
                eventFactory.create(AnalyticsEvent.AUCTION_PMN_RESPONSE_FAILURE)
                    .withAutoRequestingState(placement.getAdType(), placement.getId()),
                null,
                adUnit,
                mediationRequest,
                impressionAuctionData
            ).apply {
                customParameters["error_message"] = errorMessage
                privacyParams = privacyParamsFactory.create()
            }, false
        )
    }

    fun reportPmnLateLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        impressionAuctionData: BidInfo?,
        errorMessage: String,
        latency: Long
    ) {
        // Same fields as reportPmnLoadError, under the late-load event type.
        blockingEventSender.outputEvent(
            createEventWithNetwork(
                eventFactory.create(AnalyticsEvent.PMN_LATE_LOAD_ERROR)
                    .withAutoRequestingState(placement.getAdType(), placement.getId()),
                networkModel,
                adUnit,
                mediationRequest,
                impressionAuctionData
            ).apply {
                privacyParams = privacyParamsFactory.create()
                customParameters["latency"] = latency
                customParameters["error_message"] = errorMessage
            }, false
        )
    }

    fun reportFmpLoadError(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        impressionAuctionData: BidInfo?,
        errorMessage: String,
        latency: Long,
        isFallback: Boolean
    ) {
        // Passes null as the network model, so the network info is the ad unit source; fallback is
        // stored as passed.
        blockingEventSender.outputEvent(
            createEventWithNetwork(
                eventFactory.create(AnalyticsEvent.FMP_LOAD_ERROR)
                    .withAutoRequestingState(placement.getAdType(), placement.getId()),
                null,
                adUnit,
                mediationRequest,
                impressionAuctionData
            ).apply {
                privacyParams = privacyParamsFactory.create()
                customParameters["latency"] = latency
                customParameters["error_message"] = errorMessage
                customParameters["fallback"] = isFallback
            }, false
        )
    }

    fun reportFmpLateLoadError(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        impressionAuctionData: BidInfo?,
        errorMessage: String,
        latency: Long
    ) {
        // Same as reportFmpLoadError except for the event type and the absence of the fallback
        // flag.
        blockingEventSender.outputEvent(
            createEventWithNetwork(
                eventFactory.create(AnalyticsEvent.FMP_LATE_LOAD_ERROR)
                    .withAutoRequestingState(placement.getAdType(), placement.getId()),
                null,
                adUnit,
                mediationRequest,
                impressionAuctionData
            ).apply {
                privacyParams = privacyParamsFactory.create()
                customParameters["latency"] = latency
                customParameters["error_message"] = errorMessage
            }, false
        )
    }

    fun reportAuctionFmpResponseFailure(
        placement: Placement,
        adUnit: AdUnitInfo,
        mediationRequest: MediationRequest,
        impressionAuctionData: BidInfo?,
        errorMessage: String,
        isFallback: Boolean
    ) {
        // Records no latency, unlike the FMP load-error events.
        blockingEventSender.outputEvent(
            createEventWithNetwork(
                eventFactory.create(AnalyticsEvent.AUCTION_FMP_RESPONSE_FAILURE)
                    .withAutoRequestingState(placement.getAdType(), placement.getId()),
                null,
                adUnit,
                mediationRequest,
                impressionAuctionData
            ).apply {
                privacyParams = privacyParamsFactory.create()
                customParameters["error_message"] = errorMessage
                customParameters["fallback"] = isFallback
            }, false
        )
    }

    fun reportBannerRefreshUiError(
        errorMessage: String,
        mediationRequest: MediationRequest
    ) {
        // If the request's networkModel is null, createNetworkInfo fills the entry from
        // AdUnitInfo.DEFAULT.
        blockingEventSender.outputEvent(
            eventFactory.create(AnalyticsEvent.BANNER_REFRESH_UI_ERROR)
                .withAutoRequestingState(mediationRequest.adType, mediationRequest.placementId).apply {
                    requestInfo = mediationRequest.createRequestInfo()
                    networkInfo = mediationRequest.networkModel.createNetworkInfo()
                    customParameters["refresh_interval"] = mediationRequest.bannerRefreshInterval
                    customParameters["error_message"] = errorMessage
                }, false
        )
    }

    fun reportUncaughtException(
        exception: Throwable,
        adapterPool: AdapterPool?,
        isRunnableWrapped: Boolean,
        completionAction: Runnable?
    ) {
        // Collects the exception's class name, localized message and full stack trace alongside
        // the base parameters. System params, install metrics and framework info are added too, so
        // the record is ready to send or save without further lookups.
        val event = eventFactory.create(AnalyticsEvent.UNCAUGHT_EXCEPTION)
            .apply {
                customParameters["fairbid_sdk_plugin_version"] = SdkStatus.pluginVersion()
                customParameters["soomla_integrated"] = dataHolder.soomlaIntegrated.value
                customParameters["advertising_id_disabled"] = !fairBidStartOptions.advertisingIdEnabled
                customParameters["exception_name"] = exception.javaClass.name
                customParameters["exception_reason"] = exception.localizedMessage
                // printStackTrace writes into the StringWriter through a PrintWriter, and the
                // buffer then holds the whole trace text, including any cause chain.
                customParameters["exception_stack_trace"] = StringWriter().apply {
                    exception.printStackTrace(PrintWriter(this))
                }.buffer.toString()
                customParameters["wrapped_runnable"] = isRunnableWrapped
            }
            .apply { customParameters["networks"] = null }
            .apply { customParameters.putAll(systemParamsProvider.collectParams()) }
            .apply {
                installMetrics = installMetricsManager.getInstallMetrics()
            }
            .apply {
                // A null framework or the name native leaves frameworkInfo unset. Any other name
                // missing from FrameworkType.byName makes requireNotNull throw
                // IllegalArgumentException with that name as the message, here while a crash is
                // being reported.
                Framework.framework?.let {
                    if (it != "native") {
                        frameworkInfo = FrameworkInfo(
                            frameworkType = requireNotNull(FrameworkInfo.FrameworkType.byName[it]) { it },
                            version = Framework.frameworkVersion,
                            pluginVersion = Framework.pluginVersion ?: "unknown"
                        )
                    }
                }
            }

        // When SdkStatus.isStarted() is false the crash event is only persisted through crashReportUtils, for
        // reportSavedCrash to send once the SDK has started, and completionAction runs at once;
        // when true it is also sent, and completionAction runs after the send succeeds or fails.
        if (SdkStatus.isStarted()) {
            // The handler is keyed by the crash event's type id. Two callbacks are registered on
            // it below: the retrying RunnableCallback and the completion callback.
            val responseHandler = ResponseHandler(event.eventType.id)
            val uncaughtExceptionTask = Runnable { recordAndDispatch(this, event, responseHandler) }
            // A dedicated single-thread scheduler, separate from ioExecutor, runs the crash send
            // and its retries; it is shut down in onSuccess.
            val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            val runnableCallback = RunnableCallback(
                uncaughtExceptionTask,
                scheduledExecutorService,
                UncaughtExceptionRetry
            )
            responseHandler.callbacks.add(runnableCallback)
            responseHandler.callbacks.add(object : CallbackRegistry.RegistryCallback {
                override fun onSuccess() {
                    crashReportUtils.clearReport()
                    completionAction?.run()
                    scheduledExecutorService.shutdown()
                }

                // onFailure leaves the report saved by recordAndDispatch in place, so
                // reportSavedCrash can send it on a later call.
                override fun onFailure() {
                    completionAction?.run()
                }
            })

            // When the adapter pool exposes a ready future, the send is deferred until the
            // adapters and then the status repository are ready. The early return keeps
            // runnableCallback.start from also running below.
            if (adapterPool != null) {
                val adapterPoolFuture = adapterPool.adaptersReady
                if (adapterPoolFuture != null) {
                    // Attach the network list once the adapters are known, then send
                    adapterPoolFuture.addListener(
                        { adapters, _ ->
                            retryNetworksWhenReady(
                                scheduledExecutorService,
                                event,
                                runnableCallback,
                                adapters
                            )
                        },
                        scheduledExecutorService
                    )
                    return
                }
            }
            // Without an adapter pool or its future, the crash goes out at once with networks
            // still null.
            runnableCallback.start()
        } else {
            // Only the saved copy exists until reportSavedCrash runs; no retry or network list
            // applies on this path.
            crashReportUtils.saveReport(event)
            completionAction?.run()
        }
    }

    /**
     * Sends the crash report saved while the SDK had not started as [reportUncaughtException] sends one: tried three
     * times, and cleared once the event server takes it.
     */
    fun reportSavedCrash() {
        ioExecutor.execute {
            // When nothing is saved, there is nothing to send and no callbacks are created.
            val report = crashReportUtils.readReport() ?: return@execute
            val responseHandler = ResponseHandler(AnalyticsEvent.UNCAUGHT_EXCEPTION.id)
            // Unlike recordAndDispatch, each attempt only sends the saved record and does not save
            // it again. Retries run on ioExecutor under the same UncaughtExceptionRetry policy as
            // a live crash.
            val runnableCallback = RunnableCallback(
                Runnable { eventSender.send(report, responseHandler) },
                ioExecutor,
                UncaughtExceptionRetry
            )
            responseHandler.callbacks.add(runnableCallback)
            responseHandler.callbacks.add(object : CallbackRegistry.RegistryCallback {
                override fun onSuccess() = crashReportUtils.clearReport()

                // A failed send leaves the report in storage, so a later call to reportSavedCrash
                // reads it and tries again.
                override fun onFailure() {}
            })
            runnableCallback.start()
        }
    }

    /** An event of [eventType] about the placement, with its auto-requesting state. */
    fun createEvent(eventType: AnalyticsEvent, adType: Constants.AdType, placementId: Int): EventRecord =
        eventFactory.create(eventType).withAutoRequestingState(adType, placementId)

    /**
     * Reads the auto-request state for the ad type and placement and returns a copy of the
     * receiver. The flag is added only when the state has a value, so an unknown state leaves
     * auto_requesting_enabled out. Callers must use the returned record.
     */
    fun EventRecord.withAutoRequestingState(
        adType: Constants.AdType,
        placementId: Int,
    ): EventRecord {
        val autoRequestingState: ConsentState = autoRequestController[adType, placementId]
        val event = copy()
        autoRequestingState.value?.let { event.customParameters["auto_requesting_enabled"] = it }
        return event
    }

    companion object {
        /**
         * Maps a mediation request to the request part of an event; bannerSize and refreshMode are
         * null whenever the request has no internal banner options.
         */
        @JvmStatic
        fun MediationRequest.createRequestInfo(): PlacementEventData {
            return PlacementEventData(
                requestId = this.requestId,
                sessionId = this.mediationSessionId,
                adType = this.adType.toAdTypeDTO(),
                placementId = this.placementId,
                bannerSize = this.internalBannerOptions?.getBannerSize(),
                refreshMode = this.internalBannerOptions?.getRefreshMode(),
            )
        }

        /**
         * Reads five ad-server response headers into AuctionData. A null BidInfo or null header
         * map gives an AuctionData with every field null, and a missing header gives null for that
         * field. A header value that is not a String makes its as String? cast throw
         * ClassCastException.
         */
        @JvmStatic
        fun fromResponseHeaders(data: BidInfo?): AuctionData {
            val headers = data?.getResponseHeaders() ?: emptyMap()
            return AuctionData(
                network = headers["X-IA-AdNetwork"] as String?,
                adDomain = headers["X-IA-Adomain"] as String?,
                campaignId = headers["X-IA-Campaign-ID"] as String?,
                creativeId = headers["X-IA-Creative-ID"] as String?,
                session = headers["X-IA-Session"] as String?,
            )
        }

        /**
         * Turns a possibly null network model into event network info. A null model gives an entry
         * built from AdUnitInfo.DEFAULT's source and name, with an empty instance id and no
         * timeout or network id.
         */
        @JvmStatic
        fun NetworkModel?.createNetworkInfo(): NetworkEventInfo {
            if (this == null) {
                return AdUnitInfo.DEFAULT.run {
                    NetworkEventInfo(
                        adUnitSource = source,
                        networkName = name,
                        networkInstanceId = "",
                        networkTimeoutMs = null,
                        adNetworkId = null,
                    )
                }
            }
            // Timeout and network id follow the same rules as in reportAuctionRequest: the fetch timeout is kept
            // when non-zero or for a non-traditional instance, and -1 becomes null.
            return NetworkEventInfo(
                adUnitSource = adUnitId,
                networkName = this.getName(),
                networkInstanceId = this.getInstanceId(),
                networkTimeoutMs = if (fetchTimeout != 0 || type == NetworkModel.NON_TRADITIONAL) fetchTimeout else null,
                adNetworkId = networkId.takeIf { networkId -> networkId != -1 },
            )
        }

        /**
         * Builds the same entry as createNetworkInfo, including the null-model fallback and the
         * timeout and network-id rules, and attaches message. It repeats that logic rather than
         * calling createNetworkInfo, so a change to one has to be made to both.
         */
        @JvmStatic
        fun createNetworkInfoWithMessage(
            networkModel: NetworkModel?,
            message: String?,
        ): NetworkInfoWithMessage {
            if (networkModel == null) {
                return AdUnitInfo.DEFAULT.run {
                    NetworkInfoWithMessage(
                        adUnitSource = source,
                        networkName = name,
                        networkInstanceId = "",
                        networkTimeoutMs = null,
                        adNetworkId = null,
                        message = message,
                    )
                }
            }

            return NetworkInfoWithMessage(
                adUnitSource = networkModel.adUnitId,
                networkName = networkModel.getName(),
                networkInstanceId = networkModel.getInstanceId(),
                networkTimeoutMs = if (networkModel.fetchTimeout != 0 || networkModel.type == NetworkModel.NON_TRADITIONAL) networkModel.fetchTimeout else null,
                adNetworkId = networkModel.networkId.takeIf { networkId -> networkId != -1 },
                message = message,
            )
        }

        /**
         * Returns a new record from event.copy with the network, request and auction fields
         * replaced. The network info is the model's entry when networkModel is given, otherwise
         * only the ad unit source. Callers send the returned record, not the argument.
         */
        @JvmStatic
        fun createEventWithNetwork(
            event: EventRecord,
            networkModel: NetworkModel?,
            adUnitInfo: AdUnitInfo,
            mediationRequest: MediationRequest,
            impressionAuctionData: BidInfo?,
        ): EventRecord {
            val sdkNetwork = if (networkModel != null) {
                networkModel.createNetworkInfo()
            } else {
                AdUnitSource(adUnitInfo.source)
            }

            val requestInfo = mediationRequest.createRequestInfo()
            val auctionDataDTOHolder = fromResponseHeaders(impressionAuctionData)

            return event.copy(
                networkInfo = sdkNetwork,
                requestInfo = requestInfo,
                auctionData = auctionDataDTOHolder,
            )
        }

        /**
         * Second stage of the crash path: once the adapters are known, it waits for the adapter
         * status repository on the same single-thread executor. It then hands off to
         * reportNetworksWhenReady, which starts the send; adapters may be null.
         */
        @JvmStatic
        fun retryNetworksWhenReady(
            executor: ScheduledExecutorService,
            event: EventRecord,
            retryManager: RunnableCallback,
            adapters: List<NetworkAdapter>?
        ) {
            val adapterStatusRepository =
                PlacementManagerHolder.instance.getAdapterStatusRepository()
            adapterStatusRepository.getReady().addListener({
                reportNetworksWhenReady(
                    adapters,
                    adapterStatusRepository,
                    event,
                    retryManager
                )
            }, executor)
        }

        /**
         * Runs on the crash path's executor once the status repository is ready, writes the
         * network list into the custom parameters and starts the send.
         */
        @JvmStatic
        fun reportNetworksWhenReady(
            adapters: List<NetworkAdapter>?,
            adapterStatusRepository: AdapterStatusRepository,
            event: EventRecord,
            retryManager: RunnableCallback
        ) {
            // The third argument is true here and false in sendMediationStartWithNetworks; the two paths build
            // their network lists differently. An empty result leaves "networks" at the null set
            // earlier rather than writing an empty list.
            val networkEntries = NetworkListBuilder.build(adapters, adapterStatusRepository, true)
            if (networkEntries.isNotEmpty()) {
                event.customParameters["networks"] = networkEntries.map(NetworkEntry::toEventData)
            }
            // The send starts whether or not a network list was found, so the crash is reported
            // even without one.
            retryManager.start()
        }

        /**
         * Fills the event's networks field, not the networks custom parameter used on the crash
         * path, then sends through the reporter's blocking sender. It is reached from
         * reportMediationStart only with a non-empty adapter list.
         */
        @JvmStatic
        fun sendMediationStartWithNetworks(
            event: EventRecord,
            adapters: List<NetworkAdapter>,
            adapterStatusRepository: AdapterStatusRepository,
            mediationEventReporter: MediationEventReporter
        ) {
            event.networks = NetworkListBuilder.build(adapters, adapterStatusRepository, false)
            mediationEventReporter.blockingEventSender.outputEvent(event, false)
        }

        /**
         * Mutates the receiver with the result's request info and network info and returns it for
         * chaining. Without a network result, the network info is the ad unit's source only.
         */
        @JvmStatic
        fun EventRecord.applyPlacementRequestResult(result: PlacementRequestResult): EventRecord {
            val networkResult = result.networkResult
            val sdkNetwork: EventSource =
                if (networkResult != null) networkResult.getNetworkModel().createNetworkInfo()
                else AdUnitSource(result.adUnit.source)
            requestInfo = result.mediationRequest.createRequestInfo()
            networkInfo = sdkNetwork
            return this
        }

        /**
         * Works on the receiver itself: applyPlacementRequestResult returns this, so age and
         * latency land on the same record.
         */
        @JvmStatic
        fun EventRecord.putAgeAndLatency(
            placementShow: FetchResultInfo,
            latency: Long,
            age: Long
        ) {
            applyPlacementRequestResult(placementShow.result).apply {
                customParameters["age"] = age
                customParameters["latency"] = latency
            }
        }

        /**
         * Runs on ioExecutor. It merges system params, adds framework info and install metrics,
         * then wraps the send in a runnable from foregroundRunnableFactory and starts it under
         * SdkStartRetry. Each call adds one more callback to the shared startEventResponseHandler,
         * and nothing here removes it.
         */
        @JvmStatic
        fun prepareSdkStartEvent(
            event: EventRecord,
            mediationEventReporter: MediationEventReporter
        ) {
            event.customParameters.putAll(mediationEventReporter.systemParamsProvider.collectParams())
            // Same framework rule as in reportUncaughtException: a null or native framework adds
            // nothing, and an unlisted name throws.
            Framework.framework?.let {
                if (it != "native") {
                    event.frameworkInfo = FrameworkInfo(
                        frameworkType = requireNotNull(FrameworkInfo.FrameworkType.byName[it]) { it },
                        version = Framework.frameworkVersion,
                        pluginVersion = Framework.pluginVersion ?: "unknown"
                    )
                }
            }
            event.installMetrics = mediationEventReporter.installMetricsManager.getInstallMetrics()
            val foregroundRunnable = mediationEventReporter.foregroundRunnableFactory.create {
                dispatchStartEvent(
                    mediationEventReporter,
                    event
                )
            }
            // RunnableCallback starts the send on ioExecutor. It is registered with the shared
            // startEventResponseHandler so the response can drive the callback, for example to
            // retry through SdkStartRetry.
            val startRetryCallback = RunnableCallback(
                foregroundRunnable,
                mediationEventReporter.ioExecutor,
                SdkStartRetry
            )
            mediationEventReporter.startEventResponseHandler.callbacks.add(startRetryCallback)
            startRetryCallback.start()
        }

        /**
         * Sends through the shared startEventResponseHandler, the handler the retry callback was
         * registered on, so responses reach that callback.
         */
        @JvmStatic
        fun dispatchStartEvent(
            mediationEventReporter: MediationEventReporter,
            event: EventRecord
        ) {
            mediationEventReporter.eventSender.send(
                event, mediationEventReporter.startEventResponseHandler
            )
        }

        /**
         * Mirrors prepareSdkStartEvent but creates a fresh ResponseHandler per call and retries
         * under SdkStartFailRetry.
         */
        @JvmStatic
        fun prepareSdkStartFailEvent(
            event: EventRecord,
            mediationEventReporter: MediationEventReporter,
            statusCode: Int,
            errorMessage: String?,
        ) {
            event.customParameters.putAll(mediationEventReporter.systemParamsProvider.collectParams())
            Framework.framework?.let {
                if (it != "native") {
                    event.frameworkInfo = FrameworkInfo(
                        frameworkType = requireNotNull(FrameworkInfo.FrameworkType.byName[it]) { it },
                        version = Framework.frameworkVersion,
                        pluginVersion = Framework.pluginVersion ?: "unknown",
                    )
                }
            }
            // Int.MIN_VALUE leaves status_code out; for example, a statusCode of 503 is stored as
            // 503.
            if (statusCode != Int.MIN_VALUE) {
                event.customParameters["status_code"] = statusCode
            }
            // TextUtils.isEmpty is true for both null and empty text, so either one leaves
            // error_message out.
            if (!TextUtils.isEmpty(errorMessage)) {
                event.customParameters["error_message"] = errorMessage
            }
            event.installMetrics = mediationEventReporter.installMetricsManager.getInstallMetrics()
            val responseHandler = ResponseHandler(event.eventType.id)
            val foregroundRunnable = mediationEventReporter.foregroundRunnableFactory.create {
                dispatchStartFailEvent(
                    mediationEventReporter,
                    event,
                    responseHandler
                )
            }
            val startFailRetryManager = RunnableCallback(
                foregroundRunnable,
                mediationEventReporter.ioExecutor,
                SdkStartFailRetry
            )
            responseHandler.callbacks.add(startFailRetryManager)
            startFailRetryManager.start()
        }

        /**
         * Sends with the handler created in prepareSdkStartFailEvent, which holds that call's
         * retry callback.
         */
        @JvmStatic
        fun dispatchStartFailEvent(
            mediationEventReporter: MediationEventReporter,
            event: EventRecord,
            responseHandler: ResponseHandler
        ) {
            mediationEventReporter.eventSender.send(event, responseHandler)
        }

        /**
         * Saves the crash event before every send attempt. A report therefore stays in storage
         * until an onSuccess callback clears it, even when every attempt fails.
         */
        @JvmStatic
        fun recordAndDispatch(
            mediationEventReporter: MediationEventReporter,
            event: EventRecord,
            responseHandler: ResponseHandler
        ) {
            mediationEventReporter.crashReportUtils.saveReport(event)
            mediationEventReporter.eventSender.send(event, responseHandler)
        }
    }
}
