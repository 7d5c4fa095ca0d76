package app.mediation

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** The work a [RetryTask] runs and runs again. */
fun interface RetryableTask {
    fun run()
}

/** Waits that grow: each [next] gives the following interval, the last one repeating, until [reset]. */
class RetrySchedule(private val intervals: IntArray, private val unit: TimeUnit) {
    /**
     * The index is guarded by the synchronized methods and only grows until reset.
     */
    private var index = 0

    @Synchronized
    fun next(): Long = unit.toMillis(intervals[minOf(index++, intervals.lastIndex)].toLong())

    @Synchronized
    fun reset() {
        index = 0
    }
}

/** Runs [task] now, and again after the schedule's next wait each time [retry] is called. */
open class RetryTask(
    private val task: RetryableTask,
    val backoff: RetrySchedule,
    private val executorService: ScheduledExecutorService,
) : Runnable {
    /** Set while paused: the next retry starts the waits from the first one again. */
    /** The waits, as MediationRequestTask names them. */
    typealias Backoff = RetrySchedule

    @Volatile
    var resetInterval = false

    @Volatile
    var scheduledFuture: ScheduledFuture<*>? = null

    override fun run() = task.run()

    open fun reset() {
        // This cancels without interrupting a run in progress, then starts the waits over from the
        // first one.
        scheduledFuture?.cancel(false)
        backoff.reset()
    }

    fun retry() {
        // next() already converts to milliseconds, whatever unit the schedule was built with.
        scheduledFuture = executorService.schedule(this, backoff.next(), TimeUnit.MILLISECONDS)
    }
}
