// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** An ad of the SDK, as its listener is told of it. */
public interface Ad {
    String getPlacementId();
}
