/*
 * Logger writes info messages, and the stack traces of error events, to the Android log under the
 * tag SurveySdk. LoggerFactory.initialize builds a plain Logger without using its arguments, and
 * reading the logger before initialize throws.
 */
package app.survey

import android.util.Log

sealed class ErrorEvents(val exception: Exception) {
    class Warning(exception: Exception) : ErrorEvents(exception)
    class Error(exception: Exception) : ErrorEvents(exception)
}

/**
 * Writes the SDK's messages to the Android log.
 */
class Logger {
    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun log(level: Report.Level, event: ErrorEvents) {
        // The level alone sets the priority, and FATAL is logged at ERROR priority.
        val priority = when (level) {
            Report.Level.INFO -> Log.INFO
            Report.Level.DEBUG -> Log.DEBUG
            Report.Level.WARNING -> Log.WARN
            Report.Level.ERROR, Report.Level.FATAL -> Log.ERROR
        }
        // Only the exception's stack trace is written; whether the event is a Warning or an Error
        // does not change the priority.
        Log.println(priority, TAG, Log.getStackTraceString(event.exception))
    }

    fun logError(event: ErrorEvents) = log(Report.Level.ERROR, event)

    companion object {
        const val TAG = "SurveySdk"
    }
}

object LoggerFactory {
    private lateinit var logger: Logger

    fun initialize(
        configuration: ServerConfiguration,
        deviceInfo: DeviceInfo,
        networkClient: NetworkClient,
        errorReporter: ErrorReporter,
        router: SurveyRouter,
    ) {
        logger = Logger()
    }

    fun logger() = logger
}
