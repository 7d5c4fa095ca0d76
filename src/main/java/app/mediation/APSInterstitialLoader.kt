/*
 * Calling it loads the slot through APSAdapter.c; nothing happens while that is null.
 */
package app.mediation

import com.fyber.fairbid.adapters.APSAdapter

class APSInterstitialLoader(private val slot: String): () -> Unit {
    override operator fun invoke() {
        APSAdapter.c?.loadAPSInterstitialSlot(slot)
    }
}
