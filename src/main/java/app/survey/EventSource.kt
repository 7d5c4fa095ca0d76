package app.survey

interface SurveyEvent

enum class OverlayEvent : SurveyEvent {
    SHOWN,
    CLOSED,
    DISMISSED,
    FAILED
}

/**
 * Hands each emitted event to its listeners; a listener given to both register and listen is
 * kept once.
 */
class EventSource {
    /**
     * A linked set: listeners hear events in the order first added, and adding one again changes
     * nothing.
     */
    private val listeners = linkedSetOf<Listener<SurveyEvent>>()

    fun register(listener: Listener<SurveyEvent>) {
        listeners.add(listener)
    }

    fun listen(listener: Listener<SurveyEvent>) {
        listeners.add(listener)
    }

    fun emit(event: SurveyEvent) {
        // Iterates a copy, so a listener may add listeners while an event is being emitted.
        listeners.toList().forEach { it.onChanged(event) }
    }
}
