// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.utility;

/** The SDK's properties. */
public final class HyprMXProperties {
    /** The SDK's version (read by reflection). */
    public static String version = "6.4.0";

    private HyprMXProperties() {
    }
}
