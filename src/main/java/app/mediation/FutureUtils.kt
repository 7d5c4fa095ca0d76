package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object FutureUtils {
    /**
     * A listener of [future], added with the future's addListener: once it completes, [onComplete] is told its value,
     * or the exception it failed with; by default that goes on to [onResult].
     */
    abstract class FutureRequest<T>(private val future: SettableFuture<out T>) : Runnable {
        override fun run() {
            val outcome: Pair<T?, Exception?> = try {
                // Runs only once the future has completed, so get returns without waiting.
                future.get() to null
            } catch (e: ExecutionException) {
                // Passes on the cause the future failed with. A cause that is not an Exception,
                // such as an Error, keeps the wrapper.
                null to ((e.cause as? Exception) ?: e)
            } catch (e: Exception) {
                // Covers cancellation and interruption, which are told as the exception.
                null to e
            }
            onComplete(outcome.first, outcome.second)
        }

        open fun onComplete(result: T?, exception: Exception?) = onResult(result, exception)

        open fun onResult(result: Any?, error: Exception?) {}
    }

    /**
     * A future that completes as [future] does, or fails with a TimeoutException once [timeout]
     * has passed first.
     */
    @JvmStatic
    fun <V> withTimeout(
        future: SettableFuture<V>,
        scheduler: ScheduledExecutorService,
        timeout: Number,
        unit: TimeUnit
    ): SettableFuture<V> {
        val result = SettableFuture.create<V>()
        // The timer is set before the listener, so a future that is already done cancels it at
        // once.
        val timer = scheduler.schedule({
            result.setException(TimeoutException("Timed out after $timeout ${unit.name.lowercase()}"))
        }, timeout.toLong(), unit)
        future.addListener(Runnable { timer.cancel(false) }, Runnable::run)
        future.forwardTo(result, Runnable::run)
        return result
    }

    /** The value of a completed future, or [default] when it is pending, failed or null. */
    @JvmStatic
    fun <V> getOrDefault(future: SettableFuture<V>, default: V): V {
        // Checking isDone first means get never blocks here.
        if (!future.isDone) return default
        return try {
            future.get() ?: default
        } catch (e: Exception) {
            default
        }
    }

    /** Completes [target] as [source] completes, on [executor]. */
    @JvmStatic
    fun <V> propagate(source: SettableFuture<V>, target: SettableFuture<V>, executor: Executor) =
        source.forwardTo(target, executor)

    @JvmStatic
    fun isTimeout(throwable: Throwable?): Boolean = unwrap(throwable) is TimeoutException

    /**
     * Only one layer of ExecutionException is unwrapped.
     */
    private fun unwrap(throwable: Throwable?): Throwable? =
        if (throwable is ExecutionException) throwable.cause else throwable
}
