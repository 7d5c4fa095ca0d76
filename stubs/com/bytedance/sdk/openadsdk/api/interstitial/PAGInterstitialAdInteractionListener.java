// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener;

/** Told what an interstitial's show does. */
public interface PAGInterstitialAdInteractionListener extends PAGAdInteractionListener {
}
