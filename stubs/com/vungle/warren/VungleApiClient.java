// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** The SDK's server client; only its framework names are used. */
public final class VungleApiClient {
    private VungleApiClient() {
    }

    /** The frameworks that may wrap the SDK. */
    public enum WrapperFramework {
        fyber
    }
}
