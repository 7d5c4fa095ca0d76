package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;

/** Whether an ad was shown, and if not, why. */
public class DisplayResult {
    /**
     * These are shared instances. A DisplayResult's fields are final, so one instance can serve
     * every show.
     */
    public static final DisplayResult SUCCESS = new DisplayResult();
    /**
     * A show that isn't ready reaches the listeners as RequestFailure.UNKNOWN.
     */
    public static final DisplayResult NOT_READY =
            new DisplayResult(new Error(ErrorType.NOT_READY, "Ad not ready", RequestFailure.UNKNOWN));

    public enum ErrorType {
        NOT_READY, REQUEST_ERROR, TIMEOUT, INTERNAL_ERROR
    }

    public static class Error {
        private final ErrorType errorType;
        private final String errorMessage;
        private final RequestFailure requestFailure;

        public Error(ErrorType errorType, String errorMessage, RequestFailure requestFailure) {
            this.errorType = errorType;
            this.errorMessage = errorMessage;
            this.requestFailure = requestFailure;
        }

        public ErrorType getErrorType() {
            return errorType;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public RequestFailure getRequestFailure() {
            return requestFailure;
        }
    }

    private final Error error;
    private final BannerWrapper bannerWrapper;
    private final int displayTimeout;

    protected DisplayResult() {
        // With no error, no banner and no timeout, the result is a plain success.
        this(null, 0);
    }

    public DisplayResult(Error error) {
        this(error, 0);
    }

    /** A show that failed, the TIMEOUT one after waiting displayTimeout seconds for the network. */
    public DisplayResult(Error error, int displayTimeout) {
        this.error = error;
        // A failure never carries a banner, so isBannerResult is false for it.
        this.bannerWrapper = null;
        this.displayTimeout = displayTimeout;
    }

    /** A banner shown: its view, to be put on screen. */
    public DisplayResult(BannerWrapper bannerWrapper) {
        this.error = null;
        this.bannerWrapper = bannerWrapper;
        // A banner result is a success with no timeout.
        this.displayTimeout = 0;
    }

    public BannerWrapper getBannerWrapper() {
        return bannerWrapper;
    }

    public boolean isSuccess() {
        // Success only means there is no error, so banner results count as successes too.
        return error == null;
    }

    public Error getError() {
        return error;
    }

    public String getErrorMessage() {
        return error == null ? null : error.getErrorMessage();
    }

    /** Why the show failed, as the host's listeners are told; null for a success. */
    public RequestFailure getFetchFailure() {
        return error == null ? null : error.getRequestFailure();
    }

    /**
     * This is zero unless a failure was built with a timeout.
     */
    public int getDisplayTimeout() {
        return displayTimeout;
    }

    public boolean isBannerResult() {
        return bannerWrapper != null;
    }

    /** Whether the result tells that a banner was destroyed. */
    public boolean getWasBannerDestroyed() {
        return false;
    }
}
