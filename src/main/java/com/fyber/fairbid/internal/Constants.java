package com.fyber.fairbid.internal;

public final class Constants {
    /** The lowest Android API level the SDK starts on. */
    public static final int MINIMUM_SUPPORTED_SDK_VERSION = 21;

    private Constants() {
    }

    public enum AdType {
        INTERSTITIAL, REWARDED, BANNER, UNKNOWN;

        /** The name events give the ad type. */
        public String toAdTypeDTO() {
            return name().toLowerCase(java.util.Locale.ENGLISH);
        }
    }
}
