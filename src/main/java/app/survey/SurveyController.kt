/*
 * Builds and wires the survey SDK's components when constructed, calling the factories' initialize
 * methods in a fixed order. Components are exposed as lazy properties that read from those
 * factories on first access, so no property may be read before its factory has been initialized.
 * restart passes a new Context to the session manager, network client and storage. reconfigure
 * builds a new server configuration, pushes it into the cached components and then replaces the
 * presenter.
 */
package app.survey

import android.content.Context
import app.api.SdkParams

class SurveyController(params: SdkParams, context: Context) {

    /**
     * Each lazy value is computed once and cached, so later factory calls do not replace the
     * instance held here.
     */
    val eventTracker: EventTracker by lazy(EventTrackerProvider)
    val dispatcher: Dispatcher by lazy(DispatcherProvider)
    val networkClient: NetworkClient by lazy(NetworkClientProvider)
    val storage: Storage by lazy {
        // Throws if StorageFactory has no storage yet, so it must not be read before its
        // initialize call.
        StorageFactory.storage() ?: throw Exception()
    }
    val sessionManager: SessionManager by lazy {
        SessionManagerFactory.sessionManager() ?: throw Exception()
    }
    val surveyRouter: SurveyRouter by lazy(SurveyRouterProvider)
    val deviceInfo: DeviceInfo by lazy(DeviceInfoProvider)
    val errorReporter: ErrorReporter by lazy(ErrorReporterProvider)
    val logger: Logger by lazy(LoggerProvider)
    val sessionTimer: SessionTimer by lazy(SessionTimerProvider)
    val userProfile: UserProfile by lazy(UserProfileProvider)

    var presenter: OverlayPresenter

    init {
        val serverConfiguration =
            ServerConfigurationFactory.create(params, ContextUtils.environment(context))
        SurveyRouterFactory.initialize(
            serverConfiguration
        )
        StorageFactory.initialize(context)
        // Reading surveyRouter and storage here runs their lazy initializers, so this call must
        // follow SurveyRouterFactory.initialize and StorageFactory.initialize.
        RepositoryFactory.initialize(surveyRouter, storage)
        RouterRegistry.initialize(surveyRouter)
        SessionManagerFactory.initialize(context)
        // sessionManager is first read here, after SessionManagerFactory.initialize.
        ProviderFactory.initialize(
            RepositoryFactory.remoteDataSource(),
            RepositoryFactory.localDataSource(), RepositoryFactory.repository(),
            sessionManager,
            context,
            serverConfiguration
        )
        ConnectionMonitor.initialize(ConnectionListener())
        // networkClient and errorReporter come from ProviderFactory, so this call must follow
        // ProviderFactory.initialize.
        LoggerFactory.initialize(
            serverConfiguration,
            deviceInfo,
            networkClient,
            errorReporter,
            surveyRouter
        )
        // logger is read only after LoggerFactory.initialize; a release configuration prints
        // "Release", any other prints "Debug".
        logger.info(
            "You are using Questly Android SDK v${deviceInfo.sdkInfo().version()} in ${
                if (serverConfiguration.isRelease()) {
                    "Release"
                } else {
                    "Debug"
                }
            } mode."
        )

        ComponentRegistry.initialize(
            userProfile,
            sessionTimer,
            errorReporter,
            networkClient,
            deviceInfo,
            RouterRegistry.instance(),
            logger,
            ConnectionMonitor.instance()
        )

        // The eventTracker read here creates a new EventTrackerImpl.
        DispatcherFactory.initialize(
            ComponentRegistry.instance(),
            serverConfiguration,
            eventTracker
        )

        // CrashHandler receives the previously installed default handler; this is also the first
        // read of dispatcher, after DispatcherFactory.initialize.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(
                Thread.getDefaultUncaughtExceptionHandler(),
                dispatcher
            )
        )

        OverlayFactory.initialize(
            OverlayConfigFactory.create(serverConfiguration),
            dispatcher,
            eventTracker
        )
        // presenter is a non-null var, so it must be assigned here, last, once the overlay factory
        // is initialized.
        presenter = OverlayFactory.create(context, params.presenterOption())
    }

    fun restart(context: Context) {
        // The casts require the cached values to be NetworkClientImpl and StorageImpl.
        SessionManagerFactory.updateContext(sessionManager, context)
        (networkClient as NetworkClientImpl).updateContext(context)
        (storage as StorageImpl).updateContext(context)
    }

    /**
     * Updates existing components with a new configuration, then creates a new presenter, so the
     * old presenter is no longer held here.
     */
    fun reconfigure(params: SdkParams, context: Context) {
        val serverConfiguration =
            ServerConfigurationFactory.create(params, ContextUtils.environment(context))
        // The cached instances are updated in place because lazy values are never recomputed.
        surveyRouter.updateConfiguration(serverConfiguration)
        errorReporter.configure(params.reportingOption())
        dispatcher.updateConfiguration(serverConfiguration)
        OverlayFactory.update(
            OverlayConfigFactory.create(serverConfiguration),
            dispatcher
        )
        // The existing components receive the new context before the new presenter is created.
        restart(context)
        presenter = OverlayFactory.create(context, params.presenterOption())
    }

}
