/*
 * When invoked, fills the auction summary panel of a PlacementDetailsFragment from one
 * ImpressionData and hides the no-fill container. It derives a network name from the demand source
 * and looks up the matching adapter in AdapterRegistry, falling back to the marketplace adapter,
 * to choose the icon. It then writes the winner title, the instance id and the net payout.
 * Impressions rendered by the marketplace SDK get a marketplace-prefixed title and no instance id.
 * Views are touched directly, so it is meant to run where UI updates are allowed.
 */
package app.mediation

import android.view.View
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.R

internal class ImpressionSummaryUpdater(private val fragment: PlacementDetailsFragment,
                                        private val impressionData: ImpressionData) : () -> Unit {

    override fun invoke() {
        // show the auction summary for the winning impression
        val auctionSummary = fragment.auctionSummary
        fragment.auctionSummary.container.visibility = View.VISIBLE

        val instanceId = impressionData.networkInstanceId
        val networkName =
            // for mock demand sources, the network name is the part before the first space
            if (impressionData.demandSource?.contains("mock") == true) {
                // substringBefore falls back to the whole demand source when there is no space, so
                // "mock" with no space stays "mock".
                impressionData.demandSource!!.substringBefore(" ", impressionData.demandSource!!)
            } else {
                // Takes the first Network, in enum order, whose marketing name appears anywhere in
                // the demand source; a null source or no match gives null, which sends the lookup
                // below to the marketplace fallback.
                Network.values().firstOrNull { network -> impressionData.demandSource?.contains(network.marketingName) == true }?.canonicalName
            }
        // search for the network adapter to be displayed, use the marketplace by default in case the adapter can't be determined
        val networkAdapter = AdapterRegistry.getInstance().getAdapters().firstOrNull { adapter -> networkName != null && adapter.canonicalName == networkName }
            ?: AdapterRegistry.getInstance()
                .getAdapters().firstOrNull { adapter -> adapter.canonicalName == Network.FYBERMARKETPLACE.canonicalName } as MarketplaceAdapter
        // The icon comes from the matched adapter, or from the marketplace adapter when no network
        // matched.
        auctionSummary.icon.setImageResource(networkAdapter.iconResource)
        // This title is the default and is replaced below when the rendering SDK is the
        // marketplace.
        auctionSummary.titleView.text =
            fragment.auctionSummary.root.context.getString(R.string.winner_ad, impressionData.demandSource)

        // Matching uses a prefix of renderingSdk. For example, a demand source "X" rendered by the
        // marketplace SDK is titled with the marketplace name followed by "(X)".
        if (impressionData.renderingSdk.startsWith(Network.FYBERMARKETPLACE.marketingName)) {
            auctionSummary.titleView.text =
                fragment.auctionSummary.root.context.getString(R.string.winner_ad,
                    "${Network.FYBERMARKETPLACE.marketingName} (${impressionData.demandSource})")
            auctionSummary.instanceIdView.visibility = View.GONE
        } else {
            auctionSummary.instanceIdView.visibility = View.VISIBLE
            auctionSummary.instanceIdView.text =
                fragment.auctionSummary.root.context.getString(R.string.instance_id, instanceId)
        }
        auctionSummary.payoutView.text =
            fragment.auctionSummary.root.context.getString(R.string.net_payout, impressionData.netPayout.toString())

        // A winning impression exists, so the no-fill message is hidden.
        fragment.auctionNoFillContainer.visibility = View.GONE
    }
}
