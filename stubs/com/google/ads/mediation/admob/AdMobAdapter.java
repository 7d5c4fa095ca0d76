// Stand-in for the Google Mobile Ads SDK's AdMob adapter (com.google.ads.mediation.admob), named by its class.
package com.google.ads.mediation.admob;

/** The adapter a request's extras bundle is meant for. */
public final class AdMobAdapter {
}
