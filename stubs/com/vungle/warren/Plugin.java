// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** Tells the SDK which framework wraps it. */
public final class Plugin {
    private Plugin() {
    }

    /**
     * Does nothing in this stub, while Vungle's records the wrapper framework and version.
     */
    public static void addWrapperInfo(VungleApiClient.WrapperFramework framework, String version) {
    }
}
