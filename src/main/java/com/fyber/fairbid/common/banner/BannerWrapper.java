package com.fyber.fairbid.common.banner;

import android.view.View;

/** A network's loaded banner as the SDK puts it on screen: its view, its size, and whether it can refresh. */
public interface BannerWrapper {
    /** Told when the banner's size changes. */
    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    boolean isViewAvailable();

    boolean canRefresh();

    boolean destroyBanner(boolean force);

    /** Called once the banner's view is attached to the screen's view. */
    default void onBannerAttachedToView() {
    }

    void setSizeChangeListener(OnSizeChangeListener listener);

    View getRealBannerView();

    int getAdWidth();

    int getAdHeight();

    boolean isUsingFullWidth();
}
