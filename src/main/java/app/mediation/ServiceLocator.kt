/*
 * Acts as a hand-written dependency container for the mediation SDK: each service is a lazy
 * property, built on first read from the other properties it needs, so reading one property builds
 * its whole dependency chain in order. Kotlin's default lazy mode is synchronized, so each
 * property is built once even if read from several threads. Most properties need an application
 * context from contextRef, so they must not be read until it is set. The ad-event listeners are
 * added only when mediationManager is first built.
 */
package app.mediation

import android.content.Context

import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionManager
import com.fyber.fairbid.sdk.session.UserSessionStorage
import com.fyber.fairbid.sdk.session.UserSessionTracker

import java.util.concurrent.ScheduledThreadPoolExecutor

class ServiceLocator {

    /**
     * The constructor is public, so this shared instance holds the services only for callers that
     * go through it; another ServiceLocator would build a separate graph.
     */
    companion object {
        /**
         * Shared instance, created on first use.
         */
        val instance: ServiceLocator by lazy {
            ServiceLocator()
        }
    }

    /**
     * [contextRef] is the proxy to the API's [Context].
     */
    val contextRef: ContextReference by lazy {
        ContextReference()
    }

    /**
     * Only the banner event forwarder added in subscribeShowListeners reads this store here.
     */
    val stateStore: StateStore by lazy {
        StateStore()
    }

    /**
     * Reading fairBidState also constructs minOsVersionCheck and utils.
     */
    val fairBidState: FairBidState by lazy {
        FairBidState(minOsVersionCheck, utils)
    }

    val startOptions: FairBidStartOptions by lazy {
        // Reading this property first builds fairBidState, and with it minOsVersionCheck and
        // utils.
        FairBidStartOptions(fairBidState)
    }

    val idUtils: IdUtils by lazy {
        // The context is passed on without a null check, unlike screenUtils below, so this can be
        // built before the application context is set.
        IdUtils(contextRef, startOptions, AdIdProvider(contextRef.applicationContext))
    }

    val minOsVersionCheck: MinOsVersionCheck by lazy {
        MinOsVersionCheck(Constants.MINIMUM_SUPPORTED_SDK_VERSION)
    }

    val screenUtils: ScreenUtils by lazy {
        // The not-null assertion throws if the context is not yet set, and the failed lazy block
        // runs again on the next read.
        ScreenUtils(contextRef.applicationContext!!)
    }

    val settingsStore: SettingsStore by lazy {
        SettingsStore(contextRef.applicationContext)
    }

    val utils: Utils by lazy {
        Utils()
    }

    val mediationManager: MediationManager by lazy {
        // Touching mediationManager builds almost the whole graph, including analyticsReporter,
        // adapterPool and placementsHandler.
        MediationManager(
                executorService,
                contextRef,
                adapterRegistry,
                clockHelper,
                analyticsReporter,
                autoRequestController,
                eventBus,
                fairBidState,
                adRequestManager,
                adapterPool,
                mediationConfig,
                userSessionTracker,
                appInfo,
                networkInfo,
                placementsHandler,
                expirationManager
        ).also { subscribeShowListeners() }
    }

    /** The show's listeners on the ad-event bus: tracking, ad transparency and the host's listeners. */
    private fun subscribeShowListeners() {
        // Every object used below is already built by the MediationManager call, except
        // eventListeners and stateStore, which are built here on first use.
        val stream = eventBus.stream
        // Each listener is added with the shared executorService as its executor argument.
        stream.addListener(TrackingEventReporter(executorService, analyticsReporter, clockHelper), executorService)
        stream.addListener(AdTransparencyEventReporter(analyticsReporter, adapterPool), executorService)
        // The interstitial and rewarded consumers get the same arguments, so they share one
        // close-timestamp tracker, session tracker and one set of host listeners.
        stream.addListener(InterstitialEventConsumer(autoRequestController, executorService, mainThreadExecutorService,
                fullscreenAdCloseTimestampTracker, userSessionTracker, eventListeners), executorService)
        stream.addListener(RewardedEventConsumer(autoRequestController, executorService, mainThreadExecutorService,
                fullscreenAdCloseTimestampTracker, userSessionTracker, eventListeners), executorService)
        stream.addListener(BannerEventForwarder(autoRequestController, mainThreadExecutorService, stateStore), executorService)
    }

    /** The host's listeners of its full-screen ads. */
    val eventListeners: EventListeners by lazy {
        EventListeners()
    }

    val executorService: ScheduledThreadPoolExecutor by lazy {
        // Each component in this locator receives this one pool instance from ExecutorPool.
        ExecutorPool.getInstance()
    }

    val mainThreadExecutorService: MainThreadExecutorImpl by lazy {
        MainThreadExecutorImpl.create()
    }

    val eventSenderFactory: EventSenderFactory by lazy {
        EventSenderFactory(contextRef, executorService)
    }

    val clockHelper: Utils.ClockHelper by lazy {
        Utils.ClockHelper()
    }

    val autoRequestController: EventQueue by lazy {
        // The queue reads the start options once, when this property is first read.
        EventQueue(startOptions.autoRequestingEnabled, executorService)
    }

    val deviceStore: DeviceStore by lazy {
        // Building the device store first builds trackingIdsUtils.
        DeviceStore(trackingIdsUtils)
    }

    val urlParametersProvider: UrlParametersProvider by lazy {
        UrlParametersProvider(startOptions, utils, deviceStore, screenUtils, idUtils,
                appInfo, trackingIdsUtils)
    }


    val advertisingIdProvider: AdvertisingIdProvider by lazy {
        // The context check is made once: if this is first read before the context is set, the id
        // is "0", and the lazy value keeps that "0" for the life of the locator, even after a
        // context arrives.
        val id: String = if (contextRef.applicationContext != null) {
            PopupEligibility.advertisingId(contextRef.applicationContext!!);
        } else {
            "0"
        }
        // eventLog and idProvider both read this one provider, so they share whichever id was
        // picked here.
        AdvertisingIdProvider(id)
    }

    val fetchResultFactory: FetchResult.Factory by lazy {
        FetchResult.Factory(clockHelper)
    }

    val eventBus: AdEvents by lazy {
        AdEvents()
    }

    val adapterStatusFactory: AdapterStatusFactory by lazy {
        // Reads analyticsReporter, so none of the objects built inside analyticsReporter may read
        // this factory while being built; adapterPool is what first reads it.
        AdapterStatusFactory(analyticsReporter, adapterStatusRepository)
    }

    val trackingIdsUtils: TrackingIdsUtils by lazy {
        // The context may still be null here, since no assertion is made.
        TrackingIdsUtils(contextRef.applicationContext, clockHelper)
    }

    val appInfo: AppInfo by lazy {
        // Throws if read before the context is set; analyticsReporter, placementsHandler and
        // placementsProvider all read it.
        AppInfo(PopupEligibility.getAppVersion(contextRef.applicationContext!!))
    }


    /**
     * Reading this property also builds the device store, tracking ids, user session manager,
     * event log, auto-request controller and ad close timestamp tracker. None of these may read analyticsReporter
     * while being built, or initialisation would re-enter this lazy block.
     */
    val analyticsReporter: AnalyticsReporter by lazy {
        // Like appInfo, this fails if the context is not yet set, and the block is retried on the
        // next read.
        val context = contextRef.applicationContext!!
        // one executor and one queuing sender are shared by all event consumers
        val eventExecutor = EventExecutor(ExecutorAdapter(executorService))
        val queuingEventSender = QueuingEventSender(eventExecutor, executorService, eventSenderFactory)
        // trackingIdsUtils.trackingIds is read once, when the event factory is built, and
        // userSessionManager is built at that point if it was not already.
        AnalyticsReporter(
                EventRecord.EventFactory(context, deviceStore, clockHelper, trackingIdsUtils.trackingIds, userSessionManager),
            PrivacyParamsFactory(appInfo),
        executorService,
        clockHelper,
        screenUtils,
        eventExecutor,
        BlockingEventSender(
                queuingEventSender,
                EventSerializer()),
        StartEventResponseHandler(deviceStore, queuingEventSender, eventLog),
        EventRequestFactory(context, idUtils, screenUtils, trackingIdsUtils, utils, startOptions),
        eventSenderFactory,
        trackingIdsUtils,
        CrashReportUtils(context, executorService),
        eventLog,
        fullscreenAdCloseTimestampTracker,
        autoRequestController,
        deviceStore,
        startOptions
        )}

    val eventLog: EventLog by lazy {
        // Reads advertisingIdProvider, so the "0" fallback above also holds for the event log.
        EventLog(AdvertisingIdSource(contextRef.applicationContext, advertisingIdProvider), clockHelper)
    }

    val idProvider: IdProvider by lazy {
        IdProvider(advertisingIdProvider)
    }

    val fullscreenAdCloseTimestampTracker: FullscreenAdCloseTimestampTracker by lazy {
        FullscreenAdCloseTimestampTracker(clockHelper)
    }

    val userSessionManager: UserSessionManager by lazy {
        // Session data is kept in shared preferences obtained from the context, and the storage
        // wraps them before the manager is built on it.
        val sharedPrefs = UserSessionStorage.sharedPrefs(contextRef.applicationContext)
        val storage = UserSessionStorage(sharedPrefs)
        UserSessionManager(storage, clockHelper)
    }

    val userSessionTracker: UserSessionTracker by lazy {
        // The tracker gets both the manager and the manager's storage property, so the two work on
        // what the manager holds.
        UserSessionTracker(
                executorService,
                clockHelper,
                userSessionManager,
                userSessionManager.storage
        )
    }

    val adapterPool: AdapterPool by lazy {
        // Building the pool builds adapterStatusFactory and through it analyticsReporter, plus
        // mediationConfig and startOptions.
        AdapterPool(
                contextRef,
                executorService,
                mainThreadExecutorService,
                LocationProvider(),
                clockHelper,
                fetchResultFactory,
                screenUtils,
                eventBus,
                adapterStatusFactory,
                utils,
                settingsStore,
                mediationConfig,
                startOptions)
    }

    /**
     * The same instance is passed to the adapter pool, mediation manager, placements handler and
     * placements provider, so they all share one configuration object.
     */
    val mediationConfig by lazy {
        // The type is inferred from the constructor call.
        MediationConfig()
    }

    /**
     * The process-wide registry. Lazy, since building it reads the placements handler through this
     * locator.
     */
    val adapterRegistry: AdapterRegistry by lazy { AdapterRegistry.getInstance() }

    val adRequestManager: AdRequestManager by lazy {
        // Reads analyticsReporter and the process-wide adapterRegistry, so the first read builds
        // both if needed.
        AdRequestManager(
                adapterRegistry,
                analyticsReporter,
                executorService,
                mainThreadExecutorService,
                screenUtils,
                eventBus,
                contextRef
        )
    }

    val networkInfo: DeviceNetworkInfo by lazy {
        DeviceNetworkInfo(contextRef.applicationContext)
    }

    /**
     * Needs placementsProvider, which in turn builds expirationManager, so the first read of the handler
     * constructs both.
     */
    val placementsHandler: PlacementsHandler by lazy {
        PlacementsHandler(
                mediationConfig,
                adapterPool,
                networkInfo,
                executorService,
                analyticsReporter,
                clockHelper,
                fullscreenAdCloseTimestampTracker,
                idUtils,
                trackingIdsUtils,
                appInfo,
                screenUtils, fetchResultFactory, placementsProvider, impressionsStore, userSessionTracker
        )
    }

    /** The impressions shown, which capping rules count. */
    val impressionsStore: ImpressionsStore by lazy {
        // Throws if read before the context is set; placementsHandler reads it while being built.
        ImpressionsStore(contextRef.applicationContext!!)
    }
    
    val placementsProvider: PlacementsProvider by lazy {
        // Builds expirationManager on first read, and gets the same mediationConfig and
        // adapterPool as placementsHandler.
        PlacementsProvider(
                mediationConfig,
                adapterPool,
                executorService,
                analyticsReporter,
                clockHelper,
                idUtils,
                trackingIdsUtils,
                appInfo,
                screenUtils, fetchResultFactory, expirationManager
        )
    }

    val expirationManager: ExpirationManager by lazy {
        // Shares the common pool and clock, so expiry timing follows the same ClockHelper as the
        // other services.
        ExpirationManager(executorService, clockHelper)
    }

    val adapterStatusRepository: AdapterStatusRepository by lazy {
        // Built with no dependencies, so adapterStatusFactory can read it from inside
        // analyticsReporter's chain without re-entering any lazy block.
        AdapterStatusRepository()
    }
}
