// Stand-in for the Unity Ads SDK (com.unity3d.services.banners), with the members this code calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

/** A banner of a placement, of a size; its load tells its listener the outcome. */
public class BannerView extends FrameLayout {
    private final UnityBannerSize size;
    private Listener listener;
    private boolean shown;

    /**
     * The placement is ignored here; Unity Ads loads that placement's banner.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.size = size;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers after the call has returned, on the main thread, as the SDK does. */
    public void load() {
        boolean fills = UnityAds.fills();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) {
                listener.onLoaded(this);
            } else {
                listener.onLoadFailed(this, "No fill");
            }
        });
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onBannerShown(this);
        }
    }

    /** Told whether the banner loaded, and of its impression. */
    public abstract static class Listener {
        public abstract void onLoaded(BannerView bannerView);

        public abstract void onLoadFailed(BannerView bannerView, String message);

        public void onBannerShown(BannerView bannerView) {
        }
    }
}
