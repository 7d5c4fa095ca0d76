// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** Told whether an ad loaded, and of its impression and clicks. */
public interface AdListener {
    void onLoaded(Ad ad);

    void onLoadFailed(Ad ad, AdError error);

    void onClicked(Ad ad);

    void onImpression(Ad ad);
}
