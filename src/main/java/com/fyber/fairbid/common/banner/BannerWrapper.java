package com.fyber.fairbid.common.banner;

import android.view.View;

/** A network's banner view as the SDK puts it on screen, refreshes and destroys it. */
public interface BannerWrapper {
    /** Told when the banner's size changes. */
    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    boolean isViewAvailable();

    boolean canRefresh();

    /** Destroys the banner's view; true when it was destroyed. */
    boolean destroyBanner(boolean changingConfigurations);

    /** Called once the banner's view is attached to the screen. */
    default void onBannerAttachedToView() {
    }

    void setSizeChangeListener(OnSizeChangeListener sizeChangeListener);

    View getRealBannerView();

    /** The banner's width in pixels, or a {@link android.view.ViewGroup.LayoutParams} size. */
    int getAdWidth();

    int getAdHeight();

    boolean isUsingFullWidth();
}
