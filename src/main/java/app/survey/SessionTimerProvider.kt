/*
 * Returns the session timer held by ProviderFactory, for use as a lazy initializer.
 */
package app.survey

object SessionTimerProvider : () -> SessionTimer {
    override fun invoke(): SessionTimer {
        return ProviderFactory.sessionTimer()
    }
}
