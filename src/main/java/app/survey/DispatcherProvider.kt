package app.survey

/**
 * Reads the dispatcher from DispatcherFactory, which requires DispatcherFactory to be initialized first.
 */
object DispatcherProvider : () -> Dispatcher {
    override fun invoke(): Dispatcher {
        return DispatcherFactory.dispatcher()
    }
}
