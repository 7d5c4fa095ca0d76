/*
 * Pairs the host app's version with a fixed FairBid SDK version string.
 */
package app.mediation

class AppInfo(
    val appVersion: String,
) {
    val fairBidSdkVersion: String = "3.41.0"
}
