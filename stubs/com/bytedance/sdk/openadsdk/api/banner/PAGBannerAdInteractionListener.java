// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener;

/** Told what happens to a banner on screen. */
public interface PAGBannerAdInteractionListener extends PAGAdInteractionListener {
}
