/*
 * When invoked, hides the host fragment's auction summary and shows its no-fill container instead.
 */
package app.mediation

import android.view.View
import kotlin.jvm.internal.Lambda

class ShowNoFillAction(val host: PlacementDetailsFragment) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        host.auctionSummary.root.visibility = View.GONE
        host.auctionNoFillContainer.visibility = View.VISIBLE
    }
}
