package app.survey

fun interface Listener<T> {
    fun onChanged(value: T?)
}

/**
 * The SDK's state; its observers hear whether the overlay is to be shown now.
 */
class StateManager {
    sealed class State {
        object Idle : State()
        object Ready : State()
    }

    private var state: State = State.Idle
    private val observers = mutableListOf<Listener<Boolean>>()

    /**
     * This is the live list, so adding to it registers an observer.
     */
    fun observers(): MutableCollection<Listener<Boolean>> = observers

    fun currentState() = state

    fun setState(state: State, show: Boolean) {
        this.state = state
        // Observers are told on every call, even when the state is unchanged; the copy lets them
        // unregister while being told.
        observers.toList().forEach { it.onChanged(show) }
    }
}
