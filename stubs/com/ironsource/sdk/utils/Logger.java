// Stand-in for the ironSource ad SDK (com.ironsource.sdk.utils), with the members this code calls.
package com.ironsource.sdk.utils;

/** The SDK's web layer logging. */
public final class Logger {
    private Logger() {
    }

    /**
     * Ignored in this stub; ironSource turns on its logging.
     */
    public static void enableLogging(int mode) {
    }
}
