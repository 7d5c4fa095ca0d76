/*
 * When run, passes the stored slot, width and height to loadAPSBannerSlot on APSAdapter.c, and
 * does nothing while c is null.
 */
package app.mediation

import com.fyber.fairbid.adapters.APSAdapter

internal class APSBannerLoadAction(
        private val slot: String,
        private val width: Int,
        private val height: Int,
) : () -> Unit {
    override fun invoke() {
        APSAdapter.c?.loadAPSBannerSlot(slot, width, height)
    }
}
