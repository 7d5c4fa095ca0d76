/*
 * Declares the reporter's logging calls: one method per level taking a tag and message, variants
 * that also carry a Throwable, a general log with an explicit LogLevel, breadcrumb recording,
 * withContext returning a Logger tied to a Scope, and getLogSink exposing the SentryLogger
 * underneath.
 */
package app.logging;

import androidx.annotation.NonNull;

/**
 * Logging interface of the Sentry reporter.
 */
public interface Logger {


    void breadcrumb(String message);


    void error(@NonNull String tag, @NonNull String message);


    void log(String logtag, String message, Throwable throwable, LogLevel level);


    void warnThrowable(String tag, Throwable throwable);


    void debug(@NonNull String tag, @NonNull String message);


    void info(@NonNull String tag, @NonNull String message);


    void warn(@NonNull String tag, @NonNull String message);

    void errorWithThrowable(String tag, String message, Throwable throwable);


    void fatal(@NonNull String tag, @NonNull String message);


    void debugWithThrowable(String tag, String message, Throwable throwable);


    void warnWithThrowable(String tag, String message, Throwable throwable);


    @NonNull
    Logger withContext(final Scope scope);


    @NonNull
    SentryLogger getLogSink();
}
