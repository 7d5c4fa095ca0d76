// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** What an interstitial caches before it is loaded. */
public enum CacheFlag {
    ALL
}
