/*
 * A Logger that attaches a fixed scope to each logging call. Each logging method forwards to a
 * shared SentryLogger sink and passes the scope's tags. withContext returns a new LoggerImpl whose
 * scope merges this one's with the given one, so tags accumulate down a chain of derived loggers.
 */
package app.logging;

import androidx.annotation.NonNull;

public class LoggerImpl implements Logger {

  @NonNull
  private final Scope scope;
  @NonNull
  private final SentryLogger sink;

  LoggerImpl(@NonNull Logger parent, Scope scope) {
    // The parent must really be a SentryLogger, or this throws ClassCastException. Loggers derived
    // through withContext share the same sink.
    this.sink = ((SentryLogger) parent).getLogSink();
    this.scope = new Scope(scope);
  }

  @NonNull
  @Override
  public SentryLogger getLogSink() {
    return sink;
  }

  @Override
  public void breadcrumb(String message) {
    sink.addBreadcrumb(message, scope.getTags());
  }

  @Override
  public void error(@NonNull String tag, @NonNull String message) {
    // An error without a throwable goes through the same logEvent path as errorWithThrowable, with
    // null as the throwable.
    sink.logEvent(tag, message, null, LogLevel.ERROR, scope.getTags());

  }

  @Override
  public void log(String tag, String message, Throwable throwable, LogLevel level) {
    sink.logEvent(tag, message, throwable, level, scope.getTags());
  }

  @Override
  public void warnThrowable(String throwableTag, Throwable throwable) {
    sink.logWarnThrowable(throwableTag, throwable, scope.getTags());
  }

  @Override
  public void info(@NonNull String tag, @NonNull String message) {
    sink.logInfoWithMap(tag, message, scope.getTags());
  }

  @Override
  public void debug(@NonNull String tag, @NonNull String message) {
    sink.logDebugWithMap(tag, message, scope.getTags());
  }

  @Override
  public void fatal(@NonNull String tag, @NonNull String message) {
    sink.logFatalWithMap(tag, message, scope.getTags());
  }

  @Override
  public void errorWithThrowable(String tag, String message, Throwable throwable) {
    sink.logEvent(tag, message, throwable, LogLevel.ERROR, scope.getTags());
  }

  @Override
  public void warn(@NonNull String tag, @NonNull String message) {
    sink.logWarnWithMap(tag, message, scope.getTags());
  }

  @Override
  public void debugWithThrowable(String tag, String message, Throwable throwable) {
    sink.logDebugThrowable(tag, message, throwable, scope.getTags());
  }

  @Override
  public void warnWithThrowable(String tag, String message, Throwable throwable) {
    sink.logWarnThrowableMessage(tag, message, throwable, scope.getTags());
  }

  @NonNull
  @Override
  public Logger withContext(Scope newScope) {
    // Builds the combined scope in a fresh Scope, merging this logger's scope first and newScope
    // second, so neither input object is the merge target.
    final Scope combinedScope = new Scope();
    combinedScope.merge(scope);
    combinedScope.merge(newScope);
    // The sink is passed as the parent, and the constructor takes its getLogSink result as the new
    // logger's sink.
    return new LoggerImpl(sink, combinedScope);
  }


}
