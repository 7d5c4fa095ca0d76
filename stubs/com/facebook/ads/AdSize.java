// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** A banner size: full width, a height in dp. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
