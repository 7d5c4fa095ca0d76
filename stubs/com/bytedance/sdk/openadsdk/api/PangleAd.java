// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

/**
 * What the SDK's ads share. How the stand-in's ads load and show: every load fills unless a test asks for a no fill
 * (PAGSdk's switches); a show tells the ad's interaction listener, on the main thread, shown, (clicked when a test
 * asks), what comes before the dismiss (the reward of a rewarded ad), and dismissed.
 */
public abstract class PangleAd {
    protected PAGAdInteractionListener interactionListener;

    /** Answers a load: the ad, or the no fill a test asked for. */
    protected static <A extends PangleAd> void load(A ad, PAGLoadListener<A> listener) {
        // Answers within the call; the SDK answers after its request.
        if (com.bytedance.sdk.openadsdk.api.init.PAGSdk.noFill()) {
            listener.onError(20001, "No fill");
        } else {
            listener.onAdLoaded(ad);
        }
    }

    /** Tells the interaction listener the show, on the main thread. */
    protected void showAd(Runnable beforeDismiss) {
        PAGAdInteractionListener listener = interactionListener;
        boolean clicked = com.bytedance.sdk.openadsdk.api.init.PAGSdk.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShowed();
            if (clicked) {
                listener.onAdClicked();
            }
            beforeDismiss.run();
            listener.onAdDismissed();
        });
    }
}
