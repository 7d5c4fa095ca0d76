// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk;

/** Why a load gave no ad. */
public class HyBidError extends Exception {
    /** The kinds of load errors. */
    public enum Code {
        NO_FILL, INTERNAL_ERROR
    }

    private final Code errorCode;

    public HyBidError(Code errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public Code getErrorCode() {
        return errorCode;
    }
}
