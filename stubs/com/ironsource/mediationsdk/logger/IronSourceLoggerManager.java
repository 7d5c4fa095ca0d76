// Stand-in for the ironSource ad SDK (com.ironsource.mediationsdk), with the members this code calls.
package com.ironsource.mediationsdk.logger;

/** The SDK's logger. */
public final class IronSourceLoggerManager {
    private static final IronSourceLoggerManager LOGGER = new IronSourceLoggerManager();

    private IronSourceLoggerManager() {
    }

    public static IronSourceLoggerManager getLogger() {
        return LOGGER;
    }

    /**
     * Ignored in this stub; ironSource sets the log level.
     */
    public void setLoggerDebugLevel(String loggerName, int level) {
    }
}
