package app.mediation

import com.fyber.fairbid.internal.Logger
import java.util.Locale

/**
 * [DescriptorLogger] is responsible for prefixing logs with a [loggerDescriptor] linking to unique ID for the logging object.
 * It also formats log messages with [formatLog]
 *
 * @constructor
 * Create a new logger
 *
 * @param loggerDescriptor Descriptor used in logging. This can be anything identifying the context.
 * @param loggedObject Object to hash into a unique logger id.
 * @param formatLog Formats the log message before it is sent to [Logger].
 */
class DescriptorLogger(
    private val loggerDescriptor: String,
    loggedObject: Any,
    private val formatLog: (String) -> String
) {

    /**
     * Uses the identity hash, so objects that override hashCode still get an id per instance. For
     * example, an identity hash of 255 prints as "ff".
     */
    private val objectHash: String = java.lang.Integer.toHexString(System.identityHashCode(loggedObject))

    private fun formatMessage(message: String): String {
        return "${Thread.currentThread().name}: $loggerDescriptor ($objectHash) - ${formatLog(message)}"
    }

    private fun formatMessageWithArgs(format: String?, args: Array<out Any?>): String {
        // Locale.ENGLISH keeps number formatting the same on every device locale. A null format
        // throws NullPointerException here.
        val formattedMessage = String.format(Locale.ENGLISH, format!!, *args)
        return "${Thread.currentThread().name}: $loggerDescriptor ($objectHash) - ${formatLog(formattedMessage)}"
    }

    /**
     * The thread name is read when the lambda runs, not when debug() is called.
     */
    fun debug(message: String) = Logger.debug { formatMessage(message) }


    fun debugFormat(
        format: String?,
        vararg args: Any?
    ) = Logger.debug { formatMessageWithArgs(format, args) }


}
