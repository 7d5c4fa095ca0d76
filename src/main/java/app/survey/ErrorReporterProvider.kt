/*
 * Returns the error reporter held by ProviderFactory, for use as a lazy initializer.
 */
package app.survey

object ErrorReporterProvider : () -> ErrorReporter {
    override fun invoke(): ErrorReporter {
        return ProviderFactory.errorReporter()
    }
}
