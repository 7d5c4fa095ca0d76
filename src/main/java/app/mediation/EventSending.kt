package app.mediation

import android.content.Context
import android.content.pm.PackageManager
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object CallbackRegistry {
    /** Told how a send ended. */
    interface RegistryCallback {
        fun onSuccess()

        fun onFailure()
    }
}

/** Tells its callbacks how the event server answered the send of one event. */
open class ResponseHandler(val eventId: Int) : JsonObjectResponseHandler {
    /**
     * Copy-on-write, so a callback can be added while another thread's answer is going through the
     * list.
     */
    val callbacks: MutableList<CallbackRegistry.RegistryCallback> = CopyOnWriteArrayList()

    override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?) {
        callbacks.forEach { it.onSuccess() }
    }

    override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, message: String?) {
        Logger.debug("Event $eventId was not taken: $statusCode $message")
        callbacks.forEach { it.onFailure() }
    }
}

/** The response handler shared by the SDK start events. */
class StartEventResponseHandler(deviceStore: DeviceStore, queuingEventSender: QueuingEventSender, eventLog: EventLog) :
    ResponseHandler(AnalyticsEvent.SDK_START.id)

/** How long to wait before sending again after the [attempt]th failed send; null gives up. */
fun interface RetryPolicy {
    /**
     * attempt counts from 1, the first failure.
     */
    fun delayMillis(attempt: Int): Long?
}

/** Events go out again after 1, 2, 4... seconds, up to a minute apart, until the server takes them. */
val EventRetry = RetryPolicy { attempt -> minOf(1_000L shl minOf(attempt - 1, 6), 60_000L) }

/**
 * Attempt 1 waits 1 s, 2 waits 2 s, 6 waits 32 s, and 7 on wait 60 s (1000 shl 6 = 64000, capped).
 * The shift stops at 6, so it never overflows. This policy never gives up.
 */
val SdkStartRetry = EventRetry

/**
 * Shares EventRetry, so a failed start is retried for as long as the server refuses.
 */
val SdkStartFailRetry = EventRetry

/** A crash report is tried three times in this process; the saved copy is what survives. */
val UncaughtExceptionRetry = RetryPolicy { attempt -> if (attempt < 3) 2_000L else null }

/**
 * Runs [runnable] on [executor] and, told of a failed send, runs it again after the delay [retryPolicy] gives. [onDone]
 * runs once the send succeeded or was given up.
 */
class RunnableCallback(
    private val runnable: Runnable,
    private val executor: ScheduledExecutorService,
    private val retryPolicy: RetryPolicy = EventRetry,
    private val onDone: () -> Unit = {},
) : CallbackRegistry.RegistryCallback {
    // Counts failures over all retries of this runnable, so the policy sees 1, 2, 3. It is atomic
    // because answers may arrive on other threads.
    private val failures = AtomicInteger()

    fun start() {
        // The first try runs at once, with no delay.
        executor.execute(runnable)
    }

    override fun onSuccess() = onDone()

    override fun onFailure() {
        // With UncaughtExceptionRetry, failures 1 and 2 retry after 2 s and the third gets null,
        // so there are three sends in all before onDone.
        val delay = retryPolicy.delayMillis(failures.incrementAndGet())
        if (delay == null) onDone() else executor.schedule(runnable, delay, TimeUnit.MILLISECONDS)
    }
}

class ExecutorAdapter(val executor: ScheduledThreadPoolExecutor)

/**
 * POSTs each event, as [EventSerializer] writes it, to the event server: the URL of the JVM property
 * `fairbid.events.endpoint`, else the SDK's own.
 */
class EventExecutor(private val executorAdapter: ExecutorAdapter) {
    private val serializer = EventSerializer()

    fun send(event: EventRecord, responseHandler: ResponseHandler) =
        send(JSONObject(serializer.serialize(event)), responseHandler)

    /**
     * POSTs [json], an event as [EventSerializer] writes it, unless the config disables its event: every send passes
     * here. A disabled event counts as taken, so nothing waits for it or sends it again.
     */
    fun send(json: JSONObject, responseHandler: ResponseHandler) {
        // A disabled event is told as a success, so RunnableCallback finishes instead of
        // scheduling a retry. event_id is always present in what EventSerializer writes.
        if (!isEnabledByConfig(json.getInt("event_id"))) return responseHandler.callbacks.forEach { it.onSuccess() }
        // The property is read on every send, so setting it takes effect for the next event.
        HttpClient.createHttpConnectionBuilder(System.getProperty("fairbid.events.endpoint") ?: DEFAULT_ENDPOINT)
            .withResponseHandler(responseHandler)
            .withPostBodyProvider(JsonPostBodyProvider(json))
            .build()
            .trigger(executorAdapter.executor)
    }

    /** Sends [event] at once and again after a refusal; [immediate] is the callers' flag. */
    fun send(event: EventRecord, immediate: Boolean) {
        // A new handler per event, so the failure count of one event never feeds another's
        // backoff.
        val handler = ResponseHandler(event.eventType.id)
        // Each try serializes the same record again, so the body and its timestamp do not change
        // between retries.
        val retry = RunnableCallback(Runnable { send(event, handler) }, executorAdapter.executor)
        // Added before start, so the first answer already finds the retry callback.
        handler.callbacks.add(retry)
        retry.start()
    }

    fun sendEventBlocking(event: EventRecord) = send(event, false)

    companion object {
        const val DEFAULT_ENDPOINT = "https://mediation-events.example/events"
    }
}

/** Whether the config's events section lets event [eventId] go out: all can be turned off, or single ones by id. */
internal fun isEnabledByConfig(eventId: Int): Boolean {
    val events: EventsConfiguration? = PlacementManagerHolder.getMediationConfig().sdkConfiguration.get("events")
    // Only an explicit false turns an event off; a missing section or key counts as true. E.g.
    // {"enabled": true, "12": false} stops AUCTION_REQUEST alone.
    val enabled = events?.get("enabled", true) != false && events?.get(eventId.toString(), true) != false
    if (!enabled) Logger.debug("Event $eventId is disabled by the config")
    return enabled
}

/** Queues the events; [EventExecutor] drops those the config's events section disables. */
class BlockingEventSender(private val queuingEventSender: QueuingEventSender, private val serializer: EventSerializer) {
    fun outputEvent(event: EventRecord, immediate: Boolean) {
        Logger.debug { "Sending event ${serializer.serialize(event)}" }
        queuingEventSender.sendEvent(event, immediate)
    }
}

/** Makes the runnables that send only while the app is in the foreground. */
class EventSenderFactory(private val contextReference: ContextReference, private val executor: ExecutorService) {
    fun create(task: () -> Unit): Runnable = createForegroundRunnable(Runnable(task), executor)

    fun createForegroundRunnable(runnable: Runnable, executor: ExecutorService): PausableTask =
        PausableTask(runnable, contextReference.backgroundSignal, executor)
}

object EventSenderFactoryHolder {
    typealias EventSenderFactory = app.mediation.EventSenderFactory
}

/** Keeps the last crash report in the app's files until the event server has taken it. */
class CrashReportUtils(context: Context?, private val executor: Executor) {
    /**
     * With no context the parent is null, and the path is only the file name.
     */
    val reportFile = File(context?.filesDir, "crash_report.json")

    fun saveReport(event: EventRecord) {
        // Overwrites, so only the latest crash report is kept.
        reportFile.writeText(event.toJson().toString())
    }

    /** The report saved last, or null when none waits. */
    fun readReport(): JSONObject? = if (reportFile.exists()) JSONObject(reportFile.readText()) else null

    fun clearReport() {
        // The delete runs on the executor, so a readReport right after this call may still find
        // the file.
        executor.execute { reportFile.delete() }
    }
}

/** The app's install details that go with the start and crash events. */
class EventLog(private val advertisingIdSource: AdvertisingIdSource, private val clock: Utils.ClockHelper) {
    fun getInstallMetrics(): Map<String, Any?> {
        // With no context the event goes without install metrics instead of failing.
        val context = advertisingIdSource.context ?: return emptyMap()
        val packageInfo = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // A package the manager does not know gives empty metrics.
            return emptyMap()
        }
        // days_since_install rounds down: 36 hours after install gives 1.
        return mapOf(
            "install_timestamp" to packageInfo.firstInstallTime,
            "update_timestamp" to packageInfo.lastUpdateTime,
            "days_since_install" to TimeUnit.MILLISECONDS.toDays(clock.currentTimeMillis() - packageInfo.firstInstallTime),
            "advertising_id" to advertisingIdSource.advertisingIdProvider.advertisingId,
        )
    }
}
