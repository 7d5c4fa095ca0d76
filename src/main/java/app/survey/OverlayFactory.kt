package app.survey

import android.content.Context
import android.view.ViewGroup
import app.api.Position

/**
 * Where the overlay is placed, taken from the host's parameters.
 */
class OverlayConfig(private val position: Position, private val padding: Int) {
    fun position() = position

    fun padding() = padding
}

object OverlayConfigFactory {
    /**
     * Position and padding are read once here; a later change to the params needs a new config.
     */
    fun create(configuration: ServerConfiguration) =
        OverlayConfig(configuration.params.position, configuration.params.padding)
}

/**
 * Makes presenters on the state holder and event source created by initialize or update, and
 * keeps the last one made so that the overlay activity can hand itself to it.
 */
object OverlayFactory {
    /**
     * All three lateinit properties throw until initialize or update has run.
     */
    lateinit var config: OverlayConfig
        private set
    lateinit var stateManager: StateManager
        private set
    lateinit var eventSource: EventSource
        private set
    var presenter: OverlayPresenter? = null
        private set

    fun initialize(config: OverlayConfig, dispatcher: Dispatcher, eventTracker: EventTracker) {
        this.config = config
        stateManager = StateManager()
        eventSource = EventSource()
    }

    fun update(config: OverlayConfig, dispatcher: Dispatcher) {
        this.config = config
        // A fresh holder and source: observers and listeners registered on the old ones are not
        // carried over.
        stateManager = StateManager()
        eventSource = EventSource()
    }

    /**
     * A container gives a presenter that shows the overlay in it; without one the overlay gets
     * its own activity, started from the context.
     */
    fun create(context: Context, container: ViewGroup?): OverlayPresenter {
        val created =
            if (container != null) OverlayPresenter(stateManager, eventSource, container)
            else OverlayPresenter(stateManager, eventSource, context)
        // Only the last presenter made is kept here; an earlier one is replaced.
        presenter = created
        return created
    }
}
