package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;

/** The host's options of a banner: its size and whether it adapts to the screen; a request carries the internal ones. */
public class BannerOptions {
    /**
     * One options object per BannerOptions: each setter changes it and returns this for chaining,
     * and getInternalOptions hands over that same object.
     */
    private final InternalBannerOptions internalOptions = new InternalBannerOptions();

    public BannerOptions withSize(BannerSize bannerSize) {
        internalOptions.setBannerSize(bannerSize);
        return this;
    }

    public BannerOptions setAdaptive(boolean adaptive) {
        internalOptions.setAdaptive(adaptive);
        return this;
    }

    public InternalBannerOptions getInternalOptions() {
        return internalOptions;
    }
}
