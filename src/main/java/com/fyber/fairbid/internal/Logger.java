package com.fyber.fairbid.internal;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * The SDK's log. Debug lines are written only while the "FairBid" tag is loggable at debug level;
 * info, warnings and errors are always written.
 */
public final class Logger {
    private static final String TAG = "FairBid";

    private Logger() {
    }

    public static boolean isEnabled() {
        // Android's default level for a tag is INFO, so debug lines stay off unless the tag's
        // level is lowered.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        if (isEnabled()) {
            Log.d(TAG, message);
        }
    }

    /** Formats the message with the arguments; one that is no format is written followed by them. */
    public static void debug(String format, Object... args) {
        if (isEnabled()) {
            String message;
            try {
                // The ENGLISH locale formats numbers the same under every device locale.
                message = String.format(Locale.ENGLISH, format, args);
            } catch (IllegalFormatException e) {
                // A bad format still logs its text and the arguments instead of throwing at the
                // caller.
                message = format + " " + Arrays.toString(args);
            }
            Log.d(TAG, message);
        }
    }

    /** The message is built only when debug lines are written. */
    public static void debug(Function0<String> message) {
        if (isEnabled()) {
            // The lambda runs only here, so a costly message costs nothing while debug is off.
            Log.d(TAG, message.invoke());
        }
    }

    public static void format(String format, Object... args) {
        debug(format, args);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void trace(Throwable throwable) {
        if (isEnabled()) {
            // Stack traces are written at debug level, so they too need the tag enabled.
            Log.d(TAG, Log.getStackTraceString(throwable));
        }
    }
}
