// Stand-in for the Unity Ads SDK (com.unity3d.services.banners), with the members this code calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

/** A banner of a placement, of a size; its load tells its listener the outcome. */
public class BannerView extends FrameLayout {
    private final UnityBannerSize size;
    private Listener listener;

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

    public void load() {
        if (UnityAds.fills()) {
            listener.onLoaded(this);
        } else {
            listener.onLoadFailed(this, "No fill");
        }
    }

    public void destroy() {
    }

    /** Told whether the banner loaded. */
    public abstract static class Listener {
        public abstract void onLoaded(BannerView bannerView);

        public abstract void onLoadFailed(BannerView bannerView, String message);
    }
}
