package app.survey

/**
 * Installed as the default handler; hands every uncaught exception on to the handler it replaced.
 */
class CrashHandler(
    private val previous: Thread.UncaughtExceptionHandler?,
    val dispatcher: Dispatcher,
) : Thread.UncaughtExceptionHandler {
    /**
     * With no previous handler the exception stops here and nothing else is done with it.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        previous?.uncaughtException(thread, throwable)
    }
}
