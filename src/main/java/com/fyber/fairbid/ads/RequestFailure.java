package com.fyber.fairbid.ads;

/** Why a request for an ad gave no ad. */
public enum RequestFailure {
    /**
     * INTERNAL_ERROR is not a constant of its own, so values() lists twelve failures.
     */
    UNKNOWN, NO_FILL, TIMEOUT, NOT_YET_REQUESTED, SKIPPED, CANCELED, CAPPED, ADAPTER_NOT_STARTED,
    UNSUPPORTED_AD_TYPE, BAD_CREDENTIALS, CONFIGURATION_ERROR, INTERNAL;

    /** The same failure as {@link #INTERNAL}. */
    public static final RequestFailure INTERNAL_ERROR = INTERNAL;
}
