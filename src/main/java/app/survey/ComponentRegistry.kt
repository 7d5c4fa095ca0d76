/*
 * ComponentRegistry.initialize builds one shared registry of the start-up services, which
 * instance() returns. DispatcherFactory in the same way builds one Dispatcher from a registry, a
 * configuration and an event tracker. Both holders use lateinit fields, so reading either one
 * before initialize throws UninitializedPropertyAccessException.
 */
package app.survey

/**
 * The services built at start, kept together for the parts that need them.
 */
class ComponentRegistry private constructor(
    val userProfile: UserProfile,
    val sessionTimer: SessionTimer,
    val errorReporter: ErrorReporter,
    val networkClient: NetworkClient,
    val deviceInfo: DeviceInfo,
    val routerRegistry: RouterRegistry,
    val logger: Logger,
    val connectionMonitor: ConnectionMonitor,
) {
    companion object {
        private lateinit var registry: ComponentRegistry

        fun initialize(
            userProfile: UserProfile,
            sessionTimer: SessionTimer,
            errorReporter: ErrorReporter,
            networkClient: NetworkClient,
            deviceInfo: DeviceInfo,
            routerRegistry: RouterRegistry,
            logger: Logger,
            connectionMonitor: ConnectionMonitor,
        ) {
            // Calling initialize again replaces the registry, but callers that already took the
            // old one keep it.
            registry = ComponentRegistry(
                userProfile, sessionTimer, errorReporter, networkClient,
                deviceInfo, routerRegistry, logger, connectionMonitor
            )
        }

        fun instance() = registry
    }
}

/**
 * Holds the configuration that events are dispatched by.
 */
class Dispatcher(
    val registry: ComponentRegistry,
    var configuration: ServerConfiguration,
    val eventTracker: EventTracker,
) {
    fun updateConfiguration(configuration: ServerConfiguration) {
        // The configuration is swapped on the same Dispatcher, so everyone holding it sees the new
        // one.
        this.configuration = configuration
    }
}

/**
 * Holder of the dispatcher; initialize must run before dispatcher is read.
 */
object DispatcherFactory {
    private lateinit var dispatcher: Dispatcher

    fun initialize(registry: ComponentRegistry, configuration: ServerConfiguration, eventTracker: EventTracker) {
        dispatcher = Dispatcher(registry, configuration, eventTracker)
    }

    fun dispatcher() = dispatcher
}
