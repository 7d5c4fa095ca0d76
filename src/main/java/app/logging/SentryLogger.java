/*
 * Logger that keeps a rolling trail of the ten latest breadcrumbs and sends a full event through
 * the hub only for the error, fatal and generic log calls. Before a record is stored, its tag is
 * trimmed, lowercased and each whitespace character becomes a dot. Gating treats enabledLevels as
 * text. Debug, info and warn calls need the level's text inside it, while error, fatal, log and
 * the plain breadcrumb calls only need it to be non-empty. Each submitted event is built with the
 * shared queue of recent breadcrumbs.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SentryLogger implements Logger {

    /**
     * Passed to every SentryEvent and returned by getHub.
     */
    private final ReportHub hub;

    @NonNull
    private final ConcurrentLinkedQueue<Breadcrumb> events = new ConcurrentLinkedQueue<>();

    /**
     * Used only by breadcrumb and addBreadcrumb, which normalize it each time.
     */
    @NonNull
    private final String tagName;

    /**
     * Matched by substring against each level's toString. A null or empty value switches off every
     * method.
     */
    private final String enabledLevels;

    public SentryLogger(@NonNull ReportHub sentryHub, @NonNull String tagName,
                        String enabledLevels) {
        this.hub = sentryHub;
        this.tagName = tagName;
        this.enabledLevels = enabledLevels;
    }

    private void addEvent(@NonNull Breadcrumb breadcrumb) {
        // Keep at most the 10 most recent events
        if (events.size() >= 10) {
            // With ten already stored, the eleventh add first polls the oldest, so ten remain
            // afterward.
            events.poll();
        }

        events.add(breadcrumb);
    }

    /**
     * Used by the debug, info and warn paths. The error and fatal paths use isEnabled instead, so
     * they pass whenever any level text is set.
     */
    private boolean isLoggable(LogLevel level) {
        return !JsonUtils.isEmptyString(enabledLevels) && enabledLevels.contains(level.toString());
    }

    /**
     * Trims and lowercases the tag, and turns each whitespace character into a dot.
     */
    private static String normalizeTag(@NonNull String tagName) {
        // For example, '  My Tag ' becomes 'my.tag'. Each whitespace character maps on its own, so
        // two spaces become two dots.
        return tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
    }

    /**
     * Shared path for error, errorWithThrowable and log. The level only labels the breadcrumb and
     * event; it is not checked, so a DEBUG call is sent even when enabledLevels lacks DEBUG, as
     * long as it is non-empty. The breadcrumb is added before the event is built, so the event's
     * trail includes this record.
     */
    void logEvent(String loggerName, String message, Throwable throwable,
                  @NonNull LogLevel level, Map<String, String> logEntries) {
        if (!isEnabled()) {
            return;
        }

        // message must be non-null, since StringBuilder throws NullPointerException on a null
        // string.
        StringBuilder messageBuilder = new StringBuilder(message);
        if (throwable != null) {
            messageBuilder.append(" - ");
            messageBuilder.append(throwable.toString());
        }

        addEvent(new ErrorBreadcrumb(normalizeTag(loggerName))
                .setMessage(messageBuilder.toString())
                .setData(logEntries));

        // The event text is the bare message, and the throwable travels separately. logEntries
        // become both breadcrumb data and event tags.
        JsonUtils.submitEvent(new SentryEvent(hub, level, events, new Message(message), throwable)
                .addTags(logEntries));
    }

    /**
     * Breadcrumb-only debug record with the throwable's text appended, so tr must be non-null.
     * Nothing is sent through the hub.
     */
    void logDebugThrowable(String loggerName, String message, Throwable tr, Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.DEBUG)) {
            return;
        }

        // A null message passes this filter and later prints as 'null'.
        if (message != null && message.startsWith("JSONObject")) {
            return;
        }

        // Same trim, lowercase and whitespace-to-dot rules as normalizeTag, written inline.
        // loggerName must be non-null.
        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new DebugBreadcrumb(tagName)
                .setMessage(message + " - " + tr.toString())
                .setData(logEntries));
    }

    /**
     * Stores msg as is, with logEntries as breadcrumb data; it is only recorded, never sent.
     */
    void logDebugWithMap(@NonNull String loggerName, @NonNull String msg, Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.DEBUG)) {
            return;
        }

        if (msg != null && msg.startsWith("JSONObject")) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new DebugBreadcrumb(tagName)
                .setMessage(msg)
                .setData(logEntries));
    }

    /**
     * The breadcrumb text is tr's toString alone, so tr must be non-null.
     */
    void logWarnThrowable(String loggerName, Throwable tr, Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tagName, LogLevel.WARN)
                .setMessage(tr.toString())
                .setData(logEntries));
    }

    /**
     * Tagged with this logger's own tagName, not a caller's tag. It is gated only by isEnabled, so
     * it records even when INFO is absent from enabledLevels.
     */
    void addBreadcrumb(String message, Map<String, String> logEntries) {
        if (!isEnabled()) {
            return;
        }

        String tagName = normalizeTag(this.tagName);
        addEvent(new InfoBreadcrumb(tagName)
                .setMessage(message)
                .setData(logEntries));
    }

    public ReportHub getHub() {
        return this.hub;
    }

    /**
     * Joins message and tr's text with ' - '; a null message prints as 'null'.
     */
    void logWarnThrowableMessage(String loggerName, String message, Throwable tr, Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tagName, LogLevel.WARN)
                .setMessage(message + " - " + tr.toString())
                .setData(logEntries));
    }

    /**
     * Gated by INFO, unlike addBreadcrumb, which only needs a non-empty enabledLevels.
     */
    void logInfoWithMap(String loggerName, String message, Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.INFO)) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new InfoBreadcrumb(tagName)
                .setMessage(message)
                .setData(logEntries));
    }

    /**
     * The only public method here that takes a data map.
     */
    public void logWarnWithMap(@NonNull String loggerName, @NonNull String msg,Map<String, String> logEntries) {
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tagName, LogLevel.WARN)
                .setMessage(msg)
                .setData(logEntries));
    }

    /**
     * Records a fatal breadcrumb, then submits a fatal event with no throwable, so the event's
     * trail includes the breadcrumb. Like logEvent, it only needs a non-empty enabledLevels.
     */
    void logFatalWithMap(@NonNull String loggerName, @NonNull String message, Map<String, String> logEntries) {
        if (!isEnabled()) {
            return;
        }

        String tagName = loggerName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tagName, LogLevel.FATAL)
                .setMessage(message)
                .setData(logEntries));

        JsonUtils.submitEvent(new SentryEvent(hub, LogLevel.FATAL, events, new Message(message), null)
                .addTags(logEntries));
    }


    /**
     * Master switch: a null or empty enabledLevels turns off every method.
     */
    private boolean isEnabled() {
        return !JsonUtils.isEmptyString(enabledLevels);
    }

    @NonNull
    @Override
    public Logger withContext(Scope scope) {
        // Each call wraps this instance and the given scope in a new LoggerImpl.
        return new LoggerImpl(this, scope);
    }

    @NonNull
    @Override
    public SentryLogger getLogSink() {
        return this;
    }

    @Override
    public void breadcrumb(String reason) {
        if (!isEnabled()) {
            return;
        }

        addEvent(new InfoBreadcrumb(normalizeTag(tagName))
                .setMessage(reason));
    }

    @Override
    public void info(@NonNull String tagName, @NonNull String message) {
        // Caller-tagged info breadcrumb gated by INFO; nothing is sent.
        if (!isLoggable(LogLevel.INFO)) {
            return;
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new InfoBreadcrumb(tag)
                .setMessage(message));
    }

    @Override
    public void error(@NonNull String tagName, @NonNull String message) {
        logEvent(tagName, message, null, LogLevel.ERROR, null);
    }

    @Override
    public void errorWithThrowable(String tagName, String msg, Throwable tr) {
        logEvent(tagName, msg, tr, LogLevel.ERROR, null);
    }

    @Override
    public void log(String tagName, String msg, Throwable tr, @NonNull LogLevel level) {
        logEvent(tagName, msg, tr, level, null);
    }

    @Override
    public void warnThrowable(String tagName, Throwable tr) {
        // tr must be non-null, since its toString becomes the whole text.
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tag, LogLevel.WARN)
                .setMessage(tr.toString()));
    }

    @Override
    public void warnWithThrowable(String tagName, String msg, Throwable tr) {
        // A null msg prints as 'null', while tr must be non-null.
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tag, LogLevel.WARN)
                .setMessage(msg + " - " + tr.toString()));
    }

    @Override
    public void warn(@NonNull String tagName, @NonNull String message) {
        if (!isLoggable(LogLevel.WARN)) {
            return;
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new Breadcrumb(tag, LogLevel.WARN)
                .setMessage(message));
    }

    @Override
    public void fatal(@NonNull String tagName, @NonNull String message) {
        // Delegates with a null map, so the call both records a breadcrumb and sends an event.
        logFatalWithMap(tagName, message, null);
    }

    @Override
    public void debug(@NonNull String tagName, @NonNull String message) {
        // Breadcrumb-only; it is recorded but never sent.
        if (!isLoggable(LogLevel.DEBUG)) {
            return;
        }

        if (message != null && message.startsWith("JSONObject")) {
            return; // Skip dumped JSON objects
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new DebugBreadcrumb(tag)
                .setMessage(message));
    }

    @Override
    public void debugWithThrowable(String tagName, String msg, Throwable tr) {
        // tr must be non-null, and the same prefix filter applies to msg.
        if (!isLoggable(LogLevel.DEBUG)) {
            return;
        }

        if (msg != null && msg.startsWith("JSONObject")) {
            return; // Skip dumped JSON objects
        }

        String tag = tagName.trim().toLowerCase(Locale.ROOT)
                .replaceAll("\\s", ".");
        addEvent(new DebugBreadcrumb(tag)
                .setMessage(msg + " - " + tr.toString()));
    }
}
