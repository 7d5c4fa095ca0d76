// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

/** Told whether a banner loaded. */
public interface PAGBannerAdLoadListener extends PAGLoadListener<PAGBannerAd> {
}
