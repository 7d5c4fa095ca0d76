// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** The SDK build's version. */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.16.0";

    private BuildConfig() {
    }
}
