package app.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Runs [task] on [executor] right away, or once [pauseSignal] resumes if it is currently paused.
 */
class PausableTask(
        private val task: Runnable,
        private val pauseSignal: BackgroundSignal,
        private val executor: ExecutorService) : Runnable {
    /**
     * Runs the task right away when not paused; otherwise it waits for the next resume, with the
     * listener registered only if still paused at check time. A resume between the check and the
     * registration is caught by checking again.
     */
    override fun run() {
        if (!pauseSignal.isPaused.get()) {
            executor.execute(task)
        } else {
            val listener = object : PauseSignal.Listener {
                override fun onResume(pauseSignal: PauseSignal) {
                    // Only the one that removes the listener runs the task, so it runs once and
                    // later resumes never run it again.
                    if (pauseSignal.listeners.remove(this)) executor.execute(task)
                }

                override fun onPause(pauseSignal: PauseSignal) {}
            }
            pauseSignal.listeners.add(listener)
            if (!pauseSignal.isPaused.get()) listener.onResume(pauseSignal)
        }
    }

    internal class ExecutorConfig(
            val contextReference: ContextReference,
            executor: ScheduledThreadPoolExecutor) {
        /**
         * Exposes the scheduled executor only as a plain ExecutorService.
         */
        val executor: ExecutorService = executor
    }
}
