// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.banner;

/** A banner's size in dp. */
public final class HyprMXBannerSize {
    public static final HyprMXBannerSize BANNER = new HyprMXBannerSize(320, 50);
    public static final HyprMXBannerSize LEADERBOARD = new HyprMXBannerSize(728, 90);

    private final int width;
    private final int height;

    private HyprMXBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
