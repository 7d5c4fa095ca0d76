package app.mediation

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import kotlin.jvm.functions.Function0

/**
 * Creates the Mintegral interstitial handler for the given ad, with its mute setting applied.
 */
class MintegralInterstitialFactory(val owner: MintegralInterstitialAd) : Function0<MBNewInterstitialHandler> {

    override fun invoke(): MBNewInterstitialHandler {
        // The application context is used so the handler holds no shorter-lived context.
        return MBNewInterstitialHandler(owner.context.applicationContext, null, owner.unitId).also {
            // Muting is applied before the handler is returned.
            it.playVideoMute(owner.muteMode)
        }
    }

}
