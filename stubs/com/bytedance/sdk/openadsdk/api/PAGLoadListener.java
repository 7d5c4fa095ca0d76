// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api;

/** Told whether a load gave an ad. */
public interface PAGLoadListener<A> {
    void onAdLoaded(A ad);

    void onError(int code, String message);
}
