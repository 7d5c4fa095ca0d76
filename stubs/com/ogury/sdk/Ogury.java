// Stand-in for the Ogury ad SDK (com.ogury.sdk), with the members this code calls.
package com.ogury.sdk;

/** The SDK's entry: its version, the child-privacy mode and the start. */
public final class Ogury {
    private Ogury() {
    }

    public static String getSdkVersion() {
        return "5.6.2";
    }

    public static void applyChildPrivacy(int mode) {
    }

    /**
     * Empty here; Ogury starts its SDK.
     */
    public static void start(OguryConfiguration configuration) {
    }
}
