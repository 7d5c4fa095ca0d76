// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk.vpaid.enums;

/** Whether video ads play with sound. */
public enum AudioState {
    MUTED, ON
}
