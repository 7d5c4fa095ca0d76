package com.fyber.fairbid.ads.banner.internal;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerSize;

/** The banner options a request carries: where the banner goes, its size and how it refreshes. */
public class InternalBannerOptions {
    public enum RefreshMode {
        AUTO, MANUAL
    }

    /**
     * Unless a setter says otherwise, a banner is SMART sized, shown at the bottom and refreshed
     * automatically.
     */
    private BannerSize bannerSize = BannerSize.SMART;
    private ViewGroup container;
    private int position = Gravity.BOTTOM;
    private boolean adaptive;
    private RefreshMode refreshMode = RefreshMode.AUTO;

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    /** The app's own view to put the banner in, or null to show it at {@link #getPosition()}. */
    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** Gravity.TOP or Gravity.BOTTOM. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(RefreshMode refreshMode) {
        this.refreshMode = refreshMode;
    }

    /** Whether the other options ask for the same banner, wherever it goes: size, adaptiveness and refresh alike. */
    public boolean equalsExceptPositionOrContainer(InternalBannerOptions other) {
        // A null other never matches. The size is compared with ==, so it matches only the very
        // same BannerSize object or constant.
        return other != null && bannerSize == other.bannerSize && adaptive == other.adaptive
                && refreshMode == other.refreshMode;
    }
}
