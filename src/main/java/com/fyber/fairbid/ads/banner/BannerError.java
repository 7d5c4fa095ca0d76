/*
 * Pairs a readable message with the RequestFailure cause of a banner failure.
 */
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.RequestFailure;

/** Why a banner could not be shown. */
public class BannerError {
    private final String errorMessage;
    private final RequestFailure failure;

    /**
     * Both values are set once here and never change; neither is checked for null.
     */
    public BannerError(String errorMessage, RequestFailure failure) {
        this.errorMessage = errorMessage;
        this.failure = failure;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public RequestFailure getFailure() {
        return failure;
    }
}
