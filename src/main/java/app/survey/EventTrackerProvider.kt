/*
 * Returns a new EventTrackerImpl on every call, for use as a lazy initializer.
 */
package app.survey

object EventTrackerProvider : () -> EventTracker {
    override fun invoke(): EventTracker {
        return EventTrackerImpl()
    }
}
