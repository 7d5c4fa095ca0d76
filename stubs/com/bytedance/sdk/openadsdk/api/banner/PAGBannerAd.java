// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PangleAd;

/** A banner of a slot, or of a bid's markup, at a size in dp; its view is shown as it is and tells its impression. */
public class PAGBannerAd extends PangleAd {
    private final View bannerView;

    private PAGBannerAd(Context context) {
        bannerView = new FrameLayout(context) {
            private boolean shown;

            /** The banner's impression, told once, when its view is first shown: attached to a window. */
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!shown) {
                    shown = true;
                    interactionListener.onAdShowed();
                }
            }
        };
    }

    /**
     * Slot, markup and size are ignored; the SDK requests the ad with them.
     */
    public static void loadAd(Context context, String slotId, String adMarkup, int width, int height,
                              PAGBannerAdLoadListener listener) {
        load(new PAGBannerAd(context), listener);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void destroy() {
    }

    /** A user's click on the banner. */
    public void click() {
        interactionListener.onAdClicked();
    }
}
