// Stand-in for the AppLovin ad SDK (com.applovin.sdk), with the members this code calls.
package com.applovin.sdk;

/** A loaded ad. */
public interface AppLovinAd {
}
