package app.survey

/**
 * Reads the dispatcher from ScreenUtils, which requires ScreenUtils to be initialized first.
 */
object DispatcherProvider : () -> Dispatcher {
    override fun invoke(): Dispatcher {
        return ScreenUtils.dispatcher()
    }
}
