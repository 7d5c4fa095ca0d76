// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** The SDK build's version. */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.12.1";
    public static final int VERSION_CODE = 61201;

    private BuildConfig() {
    }
}
