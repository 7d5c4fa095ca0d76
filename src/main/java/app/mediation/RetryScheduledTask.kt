/*
 * A retry task whose run does nothing, so the retry logic executes only through runOnce.
 */
package app.mediation

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class RetryScheduledTask(task: RetryableTask, retrySchedule: RetrySchedule, executorService: ScheduledExecutorService): RetryTask(task, retrySchedule, executorService) {


    private val started = AtomicBoolean(true)

    override fun reset() {
        super.reset()
        started.set(true)
    }

    override fun run() {
        // no-op
    }

    fun runOnce() {
        // started begins as true, so the first call runs; later calls do nothing until reset sets
        // it again.
        if (started.compareAndSet(true, false)) {
            super.run()
        }
    }
}
