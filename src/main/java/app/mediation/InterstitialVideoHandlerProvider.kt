/*
 * Creates a new Mintegral bidding interstitial video handler on each call, using the holder's
 * application context and unit id, with muting taken from the holder.
 */
package app.mediation

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler

class InterstitialVideoHandlerProvider(
    private val holder: MintegralInterstitialAd
) : () -> MBBidInterstitialVideoHandler {
    override fun invoke(): MBBidInterstitialVideoHandler {
        return MBBidInterstitialVideoHandler(
            holder.context.applicationContext,
            null,
            holder.unitId
        ).apply {
            playVideoMute(holder.muted)
        }
    }
}
