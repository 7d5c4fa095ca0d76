package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/** A network that is fetched beside the waterfall and prices its own fill. */
abstract class NonTraditionalNetworkAdapter : NetworkAdapter() {
    /**
     * Both prices are keyed by ad type and instance id, and both may be null.
     */
    abstract fun getPredictedEcpm(adType: Constants.AdType, instanceId: String): Double?

    abstract fun getPricingValue(adType: Constants.AdType, instanceId: String): Double?
}
