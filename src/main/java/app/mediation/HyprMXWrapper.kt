/*
 * Groups a HyprMX instance with its context, distributor and user ids, COPPA flag, optional
 * initialization listener and two atomic flags.
 */
package app.mediation

import com.fyber.fairbid.internal.ContextReference
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.util.concurrent.atomic.AtomicBoolean

class HyprMXWrapper(
    val hyprMX: HyprMX,
    val contextReference: ContextReference,
    val distributorId: String,
    val userId: String,
    val isCoppa: Boolean,
    val initializationListener: HyprMXIf.HyprMXInitializationListener?
) {

    val initialized = AtomicBoolean(false)

    /** Whether HyprMX runs with its test distributor id and placements. */
    val testMode = AtomicBoolean(false)

    companion object {
        // consentStatus lives in the companion object, so all wrappers share it, and it starts as
        // unknown.
        var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }
}
