/*
 * Sends event records one at a time. While a send is in progress it holds the sending flag, and
 * later events wait in a bounded queue. Each send's completion callback releases the flag and
 * starts the next queued event.
 */
package app.mediation

import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class QueuingEventSender(
    private val sender: EventExecutor,
    private val ioExecutor: ScheduledThreadPoolExecutor,
    private val foregroundRunnableFactory: ForegroundRunnableFactory
) {

    private val sending = AtomicBoolean(false)
    private val queue: ArrayBlockingQueue<EventRecord> = ArrayBlockingQueue(EVENT_QUEUE_SIZE)

    private fun createForegroundRunnable(task: () -> Unit): PausableTask =
        foregroundRunnableFactory.createForegroundRunnable(Runnable { task() }, ioExecutor)

    fun sendEvent(
        eventRecord: EventRecord,
        immediate: Boolean
    ) {
        // While one event is being sent, the others wait in the queue, so events go out in turn.
        if (!sending.compareAndSet(false, true)) {
            // Once 10000 events are already waiting, offer returns false and the event is dropped.
            queue.offer(eventRecord)
            return
        }
        val handler = EventHandler(eventRecord.eventType.id)
        // Only a direct caller can ask for immediate sending. Events taken from the queue are
        // always sent with immediate set to false, wrapped by the foreground runnable factory.
        val runnable = if (immediate) {
            Runnable { sendWithHandler(this, eventRecord, handler) }
        } else {
            createForegroundRunnable {
                sender.send(eventRecord, handler)
            }
        }

        // once this event is done, send the next queued one
        fun drainQueue() {
            // Cleared before polling so the recursive sendEvent can take the flag. If another
            // thread takes it first, the polled event is put back into the queue.
            sending.set(false)
            val queuedEvent = queue.poll()
            if (queuedEvent != null) {
                Logger.debug("[QueuingEventSender] The event ${queuedEvent.eventType.id} will now be sent")
                sendEvent(queuedEvent, false)
            }
        }

        val retryTask = ScheduledCallback(runnable, ioExecutor) { drainQueue() }
        handler.callbacks.add(retryTask)
        retryTask.start()
    }

    companion object {
        private const val EVENT_QUEUE_SIZE = 10000

        private fun sendWithHandler(eventSender: QueuingEventSender, eventRecord: EventRecord, handler: EventHandler) {
            eventSender.sender.send(eventRecord, handler)
        }
    }
}
