/*
 * Holds one monitor built by initialize; calling instance() before initialize throws, because the
 * field is lateinit.
 */
package app.survey

class ConnectionListener

class ConnectionMonitor private constructor(val listener: ConnectionListener) {
    companion object {
        private lateinit var monitor: ConnectionMonitor

        fun initialize(listener: ConnectionListener) {
            monitor = ConnectionMonitor(listener)
        }

        fun instance() = monitor
    }
}
