/*
 * Adapts the myTarget SDK to the mediation layer's adapter contract. It declares interstitials as
 * its only ad type and needs no credentials, permissions or activities. The SDK counts as present
 * when its entry class can be found, and onStart initializes it with the application context. A
 * fetch checks the ad type and reads the instance id as an integer slot. It then hands a new
 * future to a cached interstitial, whose load is left to complete it.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.my.target.ads.MyTargetAds
import java.util.EnumSet

/** myTarget: started with no settings of its own; the interstitials of its slots, whose ids are numbers. */
class MyTargetAdapter : NetworkAdapter() {
    override fun getNetwork() = Network.MYTARGET

    override fun getMarketingVersion(): String = MyTargetAds.getVersion()

    override fun getMinimumSupportedVersion() = "5.0.0"

    /**
     * No credentials are declared, and the next method reports them as available without any
     * check.
     */
    override fun getCredentialsInfo() = emptyList<String>()

    override fun areCredentialsAvailable() = true

    override fun getPermissions() = emptyList<String>()

    override fun getActivities() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL)

    override fun getIconResource() = R.drawable.fb_ic_network_mytarget

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_instance_id

    override fun isOnBoard() = Utils.classExists("com.my.target.ads.MyTargetAds")

    override fun onInit() {
    }

    override fun onStart() = MyTargetAds.init(contextReference.applicationContext)

    override fun setGdprConsent(consent: Int) {
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Any ad type other than interstitial is refused before the instance id is read.
        if (fetchOptions.adType != AdType.INTERSTITIAL) {
            return unsupportedAdType(fetchOptions.adType)
        }
        // toIntOrNull gives null for ids like "slot-7" or "4294967296" (beyond Int range), so the
        // fetch ends in a configuration error rather than an exception.
        val slotId = fetchOptions.networkInstanceId.toIntOrNull()
            ?: return failedFetch(RequestFailure.CONFIGURATION_ERROR, "myTarget slot ids are numbers")
        // The future is returned at once; the cached ad's load receives it and is left to set the
        // result.
        return SettableFuture.create<DisplayableFetchResult>().also {
            MyTargetCachedInterstitialAd(slotId, contextReference.applicationContext, AdDisplay.newBuilder().build()).load(it)
        }
    }
}
