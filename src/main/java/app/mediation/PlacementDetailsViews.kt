package app.mediation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/**
 * The steps of a placement request on its details screen, each a row with a label and a status icon: the waterfall,
 * then the auction ([auctionRow]) and the bidding winner's load ([programmaticRow]).
 */
class StatusContainer(view: View) {
    /**
     * Every view is looked up once, at construction. The given view must contain every id, since a
     * null from findViewById fails on assignment to these non-null properties.
     */
    val container: View = view.findViewById(R.id.placement_request_status)
    val waterfallRow: View = view.findViewById(R.id.waterfall_status_row)
    val waterfallLabel: TextView = view.findViewById(R.id.waterfall_status_label)
    val waterfallIcon: ImageView = view.findViewById(R.id.waterfall_status_icon)
    val auctionRow: View = view.findViewById(R.id.auction_status_row)
    val auctionLabel: TextView = view.findViewById(R.id.auction_status_label)
    val auctionIcon: ImageView = view.findViewById(R.id.auction_status_icon)
    val programmaticRow: View = view.findViewById(R.id.programmatic_status_row)
    val programmaticLabel: TextView = view.findViewById(R.id.programmatic_status_label)
    val programmaticIcon: ImageView = view.findViewById(R.id.programmatic_status_icon)

    /** The winner card, which a new request hides with the rows. */
    val auctionSummaryRow: View = view.findViewById(R.id.auction_summary)
    /**
     * Colours are resolved with a null theme, so no theme attributes apply to them.
     */
    val activeColor: Int = view.resources.getColor(R.color.fb_ts_status_active, null)
    val inactiveColor: Int = view.resources.getColor(R.color.fb_ts_status_inactive, null)
}

/** The card that shows a request's winner: its network's icon, the winner, its instance id and net payout. */
class AuctionSummaryViews(view: View) {
    val root: View = view.findViewById(R.id.auction_summary)
    val icon: ImageView = view.findViewById(R.id.auction_summary_icon)
    val titleView: TextView = view.findViewById(R.id.auction_summary_title)
    val instanceIdView: TextView = view.findViewById(R.id.auction_summary_instance_id)
    val payoutView: TextView = view.findViewById(R.id.auction_summary_payout)

    /**
     * container and summaryContainer are both aliases of root and always return the same view.
     */
    val container: View
        get() = root

    val summaryContainer: View
        get() = root
}

/** Makes a test-suite screen reachable by accessibility services. */
object ViewAccessibility {
    @JvmStatic
    fun setFocusable(view: View, focusable: Boolean) {
        view.isFocusable = focusable
    }

    @JvmStatic
    fun setClickable(view: View, clickable: Boolean) {
        view.isClickable = clickable
    }
}
