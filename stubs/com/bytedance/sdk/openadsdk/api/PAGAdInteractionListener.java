// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api;

/** Told what an ad's show does. */
public interface PAGAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
