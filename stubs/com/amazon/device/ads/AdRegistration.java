// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

/**
 * The SDK's registration: its version, logging and test mode. How the stand-in's ads load and show: an ad fetched for
 * a bid loads unless a test asks for a failure; a show tells its listener, on the main thread, opened, impression,
 * (clicked when a test asks), video completed and closed.
 */
public final class AdRegistration {
    /** Set by a test: the next fetch of an ad fails. */
    public static volatile boolean nextFetchFails;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    /** The registration made by the app, if any (read by reflection). */
    private static AdRegistration adRegistrationInstance;
    private static volatile boolean testing;

    /** Whether this registration is in test mode (read by reflection). */
    private boolean testMode;

    private AdRegistration() {
    }

    public static String getVersion() {
        return "aps-android-9.8.4-stand-in";
    }

    public static boolean isTestMode() {
        return adRegistrationInstance != null ? adRegistrationInstance.testMode : testing;
    }

    /**
     * Nothing is switched here; the SDK's call turns its own log output on or off.
     */
    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    static boolean fetchFails() {
        boolean fails = nextFetchFails;
        nextFetchFails = false;
        return fails;
    }

    static boolean clicked() {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        return clicked;
    }
}
