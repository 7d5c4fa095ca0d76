/*
 * Writes the push code's errors to the Android log under one tag, prefixing each exception's
 * message with the caller's tag.
 */
package log;

import android.util.Log;

/**
 * The push code's log.
 */
public final class PushLogger {

    private static final String TAG = "Push";

    private PushLogger() {
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String tag, Exception e) {
        Log.e(TAG, "[" + tag + "] " + e.getMessage(), e);
    }
}
