// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.core;

/** The SDK's interface types. */
public interface HyprMXIf {
    /** Told whether the SDK started. */
    interface HyprMXInitializationListener {
        void onInitialized(boolean initialized);
    }
}
