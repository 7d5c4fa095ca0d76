/*
 * Base for a HyBid rewarded displayable. Construction creates the HyBid ad with a
 * VerveAdLoadListener and an empty fetch future. Both availability and showing depend on the ad's
 * isReady.
 */
package app.mediation

import android.content.Context
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

abstract class RewardedLoader(
    verveSDKAPIWrapper: HyBidWrapper,
    context: Context,
    zoneId: String,
    reportingGroupId: String?,
    override val adDisplay: AdDisplay
) : RewardedDisplayable<HyBidRewardedAd?, Any?, Any?> {
    private val rewardedAd: HyBidRewardedAd
    override val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    override val metadataProvider: MetadataProvider = NoMetadataProvider

    /** The HyBid ad, for the adapter to set up and load. */
    val rewarded: HyBidRewardedAd
        get() = rewardedAd

    init {
        val adListener = VerveAdLoadListener(this, VerveErrorMapper())
        // With a reportingGroupId the ad is created for that group; otherwise it is created
        // without a group.
        rewardedAd = if (reportingGroupId != null) {
            verveSDKAPIWrapper.createRewardedAdForGroup(context, zoneId, reportingGroupId, adListener)
        } else {
            verveSDKAPIWrapper.createRewardedAd(context, zoneId, adListener)
        }
        // The listener receives the ad only after creation, because the ad needs the listener when
        // it is built.
        adListener.setAd(rewardedAd)
    }

    override fun isAvailable(): Boolean =
        rewardedAd.isReady

    override fun show(): AdDisplay {
        if (rewardedAd.isReady) {
            rewardedAd.show()
        } else {
            // When the ad is not ready, NOT_READY is sent instead of showing; adDisplay is
            // returned either way.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
