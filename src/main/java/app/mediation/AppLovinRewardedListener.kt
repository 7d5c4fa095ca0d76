/*
 * Forwards AppLovin SDK callbacks for one rewarded ad into the shared state of the given
 * ApplovinRewardedAd. Load callbacks resolve its fetch result, and click and impression callbacks
 * go to its event streams. The reward and playback callbacks only record flags in this listener.
 * adHidden then reads both flags to settle the reward result and signal the close, so both must
 * arrive before the ad is hidden for a reward to count.
 */
package app.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import org.json.JSONException

/**
 * AppLovin reward & video event listener
 *
 * @param cachedRewardedAd The [ApplovinRewardedAd] instance, used to set the rewarded result
 */
internal class AppLovinRewardedListener(private val cachedRewardedAd: ApplovinRewardedAd) :
    AppLovinAdClickListener,
    AppLovinAdDisplayListener,
    AppLovinAdVideoPlaybackListener,
    AppLovinAdRewardListener,
    AppLovinAdLoadListener {

    /**
     * Set only by userRewardVerified and read in adHidden, so verification on its own does not
     * grant the reward.
     */
    private var rewardGranted = false

    /**
     * Holds the fullyWatched flag from the last playback end; partial views leave it false.
     */
    private var playbackFinished = false

    //************* AppLovinAdRewardListener

    override fun userRewardVerified(appLovinAd: AppLovinAd, map: MutableMap<String, String>) {
        // The reward is not reported yet; adHidden combines this with playbackFinished.
        rewardGranted = true
    }

    override fun userOverQuota(appLovinAd: AppLovinAd, responseExtras: MutableMap<String, String>) {
        // ignored
    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, map: MutableMap<String, String>) {
        // A rejection resolves the reward result to false at once, without waiting for the ad to
        // be hidden.
        cachedRewardedAd.events.rewardListener.set(false)
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {
        // ignored
    }

    //************* AppLovinAdVideoPlaybackListener

    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        // ignored
    }

    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
        // percentViewed is not used, so a view at, say, 99% with fullyWatched false still counts
        // as not finished.
        playbackFinished = fullyWatched
    }

    //************* AppLovinAdClickListener

    override fun adClicked(appLovinAd: AppLovinAd) = cachedRewardedAd.events.clickEventStream.sendEvent(true)

    //************* AppLovinAdDisplayListener

    @Throws(JSONException::class)
    override fun adDisplayed(appLovinAd: AppLovinAd) = cachedRewardedAd.events.reportImpression().run {
        val metadataProvider = cachedRewardedAd.metadataProvider
        // After the impression is reported, metadata is requested for this rewarded instance and
        // delivered to a callback bound to the same ad.
        metadataProvider.getMetadataForInstance(Constants.AdType.REWARDED, cachedRewardedAd.instanceId, AppLovinRewardedMetadataCallback(cachedRewardedAd))
        // Makes the run block, and so adDisplayed, return Unit.
        Unit
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        cachedRewardedAd.events.run {
            // The reward is true only if both verification and a full watch happened; either one
            // alone gives false.
            rewardListener.set(rewardGranted && playbackFinished)

            if (!rewardListener.isDone) {
                // If the reward listener hasn't resolved define the ad as not rewarded.
                rewardListener.set(false)
            }

            // The close is signalled after the reward result, so a listener reacting to close can
            // read a settled reward.
            closeListener.set(true)
        }
    }

    //************* AppLovinAdLoadListener

    override fun adReceived(appLovinAd: AppLovinAd) = cachedRewardedAd.fetchResult.set(DisplayableFetchResult(cachedRewardedAd)).run {}

    override fun failedToReceiveAd(adLoadCode: Int) {
        // The SDK's numeric load code is mapped to a request failure with a fixed message.
        cachedRewardedAd.fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestErrors.RequestFailureMapper.map(adLoadCode),
                    "No ads available from Applovin"
                )
            )
        )
    }

}
