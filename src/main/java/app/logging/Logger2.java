package app.logging;

import androidx.annotation.NonNull;

/**
 * Logging interface of the Sentry reporter.
 */
public interface Logger2 {


    /**
     * Logs a message with no tag, throwable or explicit level.
     */
    void log(String message);


    void setTag(@NonNull String key, @NonNull String value);


    void log(String logtag, String message, Throwable throwable, LogLevel level);


    void logThrowable(String tag, Throwable throwable);


    void debug(@NonNull String tag, @NonNull String message);


    void info(@NonNull String tag, @NonNull String message);


    void warn(@NonNull String tag, @NonNull String message);

    void error(String tag, String message, Throwable throwable);


    void fatal(@NonNull String tag, @NonNull String message);


    void infoThrowable(String tag, String message, Throwable throwable);


    void fatalThrowable(String tag, String message, Throwable throwable);


    /**
     * Never returns null, per the annotation.
     */
    @NonNull
    Logger2 withConfig(final Scope scope);


    /**
     * Never returns null, per the annotation.
     */
    @NonNull
    SentryLogger getLogSink();
}
