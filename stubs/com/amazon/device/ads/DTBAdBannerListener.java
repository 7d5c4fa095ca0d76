// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

import android.view.View;

/** Told what happens to a banner view: loaded or not, clicked, and its impression. */
public interface DTBAdBannerListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onImpressionFired(View view);
}
