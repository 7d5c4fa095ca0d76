// Stand-in for the player library's Extractor, as an ad SDK ships it relocated; only the type is used here.
package com.applovin.exoplayer2.e;

public interface Extractor {
}
