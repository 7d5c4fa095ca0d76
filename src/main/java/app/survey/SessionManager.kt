package app.survey

import android.content.Context

class SessionManager(var context: Context)

/**
 * Holder of the session manager; sessionManager() is null until initialize has run.
 */
object SessionManagerFactory {
    private var sessionManager: SessionManager? = null

    fun initialize(context: Context) {
        sessionManager = SessionManager(context)
    }

    fun sessionManager() = sessionManager

    /**
     * Sets the context on the manager passed in, which need not be the one held here.
     */
    fun updateContext(sessionManager: SessionManager, context: Context) {
        sessionManager.context = context
    }
}
