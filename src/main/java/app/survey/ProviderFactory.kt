/*
 * Holds the service singletons that ProviderFactory.initialize builds from the server
 * configuration and the context. ErrorReporter keeps a reporting flag, and NetworkClientImpl keeps
 * a context that can be replaced. initialize must run before any getter is read: the lateinit
 * getters throw before then, and networkClient() returns null.
 */
package app.survey

import android.content.Context

/**
 * Keeps whether error reports may be sent.
 */
class ErrorReporter(var enabled: Boolean) {
    fun configure(reportingOption: Boolean) {
        enabled = reportingOption
    }
}

interface SendToServerParams {
    val endpoint: String
    val params: String
    val configuration: ServerConfiguration
}

interface NetworkClient

class NetworkClientImpl(var context: Context) : NetworkClient {
    fun updateContext(context: Context) {
        this.context = context
    }
}

class SessionTimer

/**
 * The user's profile.
 */
class UserProfile

/**
 * Creates the services that need the data layer, the session and the configuration.
 */
object ProviderFactory {
    private lateinit var errorReporter: ErrorReporter
    private var networkClient: NetworkClientImpl? = null
    private lateinit var sessionTimer: SessionTimer
    private lateinit var userProfile: UserProfile

    fun initialize(
        remote: RemoteDataSource,
        local: LocalDataSource,
        repository: Repository,
        sessionManager: SessionManager,
        context: Context,
        configuration: ServerConfiguration,
    ) {
        // The reporter starts enabled or disabled as the host's reporting option says; configure
        // can change it later.
        errorReporter = ErrorReporter(configuration.params.reportingOption())
        // Each call to initialize replaces all four services, so references taken earlier keep
        // pointing at the old instances.
        networkClient = NetworkClientImpl(context)
        sessionTimer = SessionTimer()
        userProfile = UserProfile()
    }

    fun errorReporter() = errorReporter

    fun networkClient() = networkClient

    fun sessionTimer() = sessionTimer

    fun userProfile() = userProfile
}
