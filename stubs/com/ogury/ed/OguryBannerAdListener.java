// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

/** The listener of a banner. */
public interface OguryBannerAdListener extends OguryAdListener {
}
