// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** Also told when the video earned its reward and when it is closed. */
public interface RewardedVideoAdListener extends AdListener {
    void onRewarded(Ad ad);

    void onClosed(Ad ad);
}
