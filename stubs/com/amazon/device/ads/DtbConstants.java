// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

/** The SDK's constants; the adapter looks for this class to tell the SDK is in the app. */
public final class DtbConstants {
    private DtbConstants() {
    }
}
