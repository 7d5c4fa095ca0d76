// Stand-in for the Amazon Publisher Services ad SDK (com.amazon.device.ads), with the members this code calls.
package com.amazon.device.ads;

import android.view.View;

/** Told what happens to a full-screen ad: loaded or not, then its show. */
public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdOpen(View view);

    void onImpressionFired(View view);

    void onAdClicked(View view);

    void onVideoCompleted(View view);

    void onAdClosed(View view);
}
