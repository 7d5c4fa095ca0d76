// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

/** Told whether a rewarded ad loaded. */
public interface PAGRewardedAdLoadListener extends PAGLoadListener<PAGRewardedAd> {
}
