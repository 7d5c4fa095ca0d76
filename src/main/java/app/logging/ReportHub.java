package app.logging;

/**
 * The device and user facts of an event; the caller implements it and hands it to SentryLogger.
 */
public interface ReportHub extends DeviceInfoSource {

    String getLoggerName();

    String getUserId();

    String getUsername();
}
