// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** How a banner of a size plays. */
public class BannerAdConfig extends AdConfig {
    /**
     * This stub ignores the size, while Vungle's keeps it as the banner's size.
     */
    public BannerAdConfig(AdConfig.AdSize size) {
    }
}
