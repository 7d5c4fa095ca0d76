/*
 * A checked exception that carries an AdapterErrorType along with its message. AdapterPool.start
 * catches it and records the type as the network's start failure.
 */
package com.fyber.fairbid.mediation.abstr;

import app.mediation.AdapterErrorType;

/** Why a network's adapter can't be configured or started. */
public class AdapterException extends Exception {
    private final AdapterErrorType errorType;

    public AdapterException(AdapterErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public AdapterException(AdapterErrorType errorType) {
        // Uses the error type's constant name as the message, for example "SDK_NOT_FOUND".
        this(errorType, errorType.name());
    }

    public AdapterErrorType getErrorType() {
        return errorType;
    }
}
