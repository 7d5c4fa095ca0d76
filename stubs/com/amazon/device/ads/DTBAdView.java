// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner's view that loads the ad of a bid; a click on it is told to its listener. */
public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private boolean shown;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Answers after the call has returned, on the main thread, as the SDK does. */
    public void fetchAd(String bidInfo) {
        // Decides failure within the call, though the answer is posted; the SDK decides after its
        // request.
        boolean fails = AdRegistration.fetchFails();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fails) {
                listener.onAdFailed(this);
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onImpressionFired(this);
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onAdClicked(this);
    }
}
