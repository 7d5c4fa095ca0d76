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
            // The ENGLISH locale keeps the lowercase name the same under every device locale, such
            // as "interstitial".
            return name().toLowerCase(java.util.Locale.ENGLISH);
        }

        /** The ad type as the host's impression data name it; none for UNKNOWN. */
        public com.fyber.fairbid.ads.PlacementType getPlacementType() {
            // valueOf throws unless PlacementType has a constant with this exact name.
            return this == UNKNOWN ? null : com.fyber.fairbid.ads.PlacementType.valueOf(name());
        }
    }
}
