/*
 * Returns the logger from LoggerFactory, for use as a lazy initializer.
 */
package app.survey

object LoggerProvider : () -> Logger {
    override fun invoke(): Logger {
        return LoggerFactory.logger()
    }
}
