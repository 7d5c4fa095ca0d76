/*
 * Holds mutable SDK start settings. Changes to muted are forwarded to the mediation manager only
 * once the SDK is started or starting.
 */
package app.mediation

import com.fyber.fairbid.internal.FairBidState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FairBidStartOptions(private val state: FairBidState) {

    var appId: String? = null
    var enabled = true
    val autoRequestingEnabled = AtomicBoolean(true)

    var advertisingIdEnabled = true

    /**
     * afterChange runs on every assignment, including one that repeats the current value.
     */
    var muted by object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (state.isFairBidSdkStartedOrStarting()) {
                PlacementManagerHolder.getMediationManager().setMuted(newValue)
            }
        }
    }

    var extraData = ""
}
