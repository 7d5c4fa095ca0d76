package app.mediation

import com.mbridge.msdk.out.MBRewardVideoHandler

/**
 * Each call supplies a new handler built from the application context and the ad's placement id.
 */
class RewardVideoHandlerProvider(
    val rewardedAd: MintegralRewardedAd
) : Function0<MBRewardVideoHandler?> {

    /**
     * Creates an MBRewardVideoHandler for the rewarded ad, with its mute setting applied.
     */
    override fun invoke(): MBRewardVideoHandler =
        MBRewardVideoHandler(
            rewardedAd.contextReference.getApplicationContext(),
            null,
            rewardedAd.placementId
        ).also {
            it.playVideoMute(rewardedAd.muteVideo)
        }
}
