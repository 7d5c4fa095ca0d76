// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.core

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement

/**
 * The SDK's entry: start, consent and placements. How the stand-in's ads load and show: every load fills unless a
 * test asks for a no fill; a show tells the placement's listener, on the main thread, started, rewarded and closed.
 */
object HyprMX {
    /** Set by a test: the next load answers with a no fill. */
    @JvmField
    @Volatile
    var nextLoadNoFill = false

    fun initialize(
        context: Context,
        distributorId: String,
        userId: String,
        consentStatus: ConsentStatus,
        ageRestrictedUser: Boolean,
        listener: HyprMXIf.HyprMXInitializationListener?,
    ) {
        listener?.onInitialized(true)
    }

    fun setConsentStatus(consentStatus: ConsentStatus) {
    }

    fun getPlacement(placementName: String): Placement = Placement(placementName)

    /** Whether this load is the no fill a test asked for. */
    fun noFill(): Boolean = nextLoadNoFill.also { nextLoadNoFill = false }
}
