/*
 * Shows the test-suite screens as one scrolling list built from sections. AdapterSection wraps a
 * section's rows between its header and footer rows. CompositeAdapter places the sections one
 * after the other, maps each list position to a section and its position there, and shifts view
 * types so sections never share one. The three row adapters each supply a layout to inflate and a
 * bindView that fills it from their item. CompositeAdapter watches every section it holds, so a
 * change in any section refreshes the whole list.
 */
package app.mediation

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** One section of a test-suite list: its header rows, its rows (if any) and its footer rows. */
class AdapterSection(
    headers: List<ListView.FixedViewInfo>,
    footers: List<ListView.FixedViewInfo>,
    adapter: ListAdapter?,
) : HeaderViewListAdapter(ArrayList(headers), ArrayList(footers), adapter) {
    /**
     * A section with headers and rows but no footer rows.
     */
    constructor(headers: List<ListView.FixedViewInfo>, adapter: ListAdapter?) : this(headers, emptyList(), adapter)
}

typealias SectionAdapter = AdapterSection

/** The sections of a test-suite screen one after the other in one list. */
class CompositeAdapter : BaseAdapter() {
    private var adapters: List<ListAdapter> = emptyList()
    /**
     * One observer is shared by all sections; any section's change re-notifies the composite, so
     * the ListView asks again for counts and views.
     */
    private val observer = object : DataSetObserver() {
        override fun onChanged() = notifyDataSetChanged()
    }

    fun setAdapters(adapters: List<Adapter>) {
        // Detaching from the old sections first keeps a replaced section from still refreshing
        // this list.
        this.adapters.forEach { it.unregisterDataSetObserver(observer) }
        // Each given adapter must be a ListAdapter, or the cast throws ClassCastException.
        this.adapters = adapters.map { it as ListAdapter }
        this.adapters.forEach { it.registerDataSetObserver(observer) }
        notifyDataSetChanged()
    }

    fun setSections(sections: List<Adapter>) = setAdapters(sections)

    /** The adapter that holds [position], and the position within it. */
    private fun locate(position: Int): Pair<ListAdapter, Int> {
        // Subtracts each section's count until the position falls inside one: with counts 3 and 4,
        // position 5 skips the first (5 - 3 = 2) and gives row 2 of the second. A position at or
        // past the total, here 7, throws.
        var offset = position
        for (adapter in adapters) {
            if (offset < adapter.count) return adapter to offset
            offset -= adapter.count
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    override fun getCount(): Int = adapters.sumOf { it.count }

    override fun getItem(position: Int): Any? = locate(position).let { (adapter, i) -> adapter.getItem(i) }

    /**
     * The id is the position in the whole list, not the section's own id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The sections' type counts added up, at least 1, since a ListView needs one type even when no
     * section is set.
     */
    override fun getViewTypeCount(): Int = adapters.sumOf { it.viewTypeCount }.coerceAtLeast(1)

    /**
     * Each section's types are shifted past those of earlier sections: if the first has 2 types,
     * the second's type 1 becomes 3.
     */
    override fun getItemViewType(position: Int): Int {
        var types = 0
        var offset = position
        for (adapter in adapters) {
            if (offset < adapter.count) {
                val type = adapter.getItemViewType(offset)
                // Negative types, such as the header and footer type, pass through unshifted.
                return if (type < 0) type else type + types
            }
            offset -= adapter.count
            types += adapter.viewTypeCount
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    /**
     * Section rows can be disabled, so the ListView must ask isEnabled row by row.
     */
    override fun areAllItemsEnabled(): Boolean = false

    override fun isEnabled(position: Int): Boolean = locate(position).let { (adapter, i) -> adapter.isEnabled(i) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        locate(position).let { (adapter, i) -> adapter.getView(i, convertView, parent) }
}

/** The instances of one section of a placement's details, each with the status of the latest request. */
class InstancesListAdapter(inflater: LayoutInflater) : BaseListAdapter(inflater) {
    private var instances: List<AdInstance> = emptyList()

    fun submitList(instances: List<AdInstance>) {
        // Replaces the rows; when this adapter sits in a CompositeAdapter, the notify also
        // refreshes that list.
        this.instances = instances
        notifyDataSetChanged()
    }

    override fun getCount(): Int = instances.size

    override fun getItemAt(position: Int): Any = instances[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Instance rows are for display only and can't be clicked.
     */
    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)

    override fun bindView(view: View, item: Any?) {
        val instance = item as AdInstance
        view.findViewById<ImageView>(R.id.primary_icon).setImageResource(instance.icon)
        view.findViewById<TextView>(R.id.text_first_line).text = instance.networkName
        view.findViewById<TextView>(R.id.text_second_line).text =
            instance.price?.let { "${instance.instanceId} - $it" } ?: instance.instanceId
        val statusIcon = view.findViewById<ImageView>(R.id.secondary_icon)
        val icon = when (instance.status) {
            InstanceState.REQUESTING, InstanceState.LOADING -> R.drawable.fb_instance_requesting
            InstanceState.FILL, InstanceState.LOAD_SUCCESS -> R.drawable.fb_instance_fill
            InstanceState.NO_FILL, InstanceState.SKIPPED, InstanceState.CAPPED -> R.drawable.fb_instance_no_fill
            InstanceState.TIMEOUT, InstanceState.LOAD_TIMEOUT -> R.drawable.fb_instance_timeout
            InstanceState.ADAPTER_ERROR, InstanceState.UNSUPPORTED_AD_TYPE, InstanceState.LOAD_FAILURE,
            InstanceState.UNKNOWN_ERROR -> R.drawable.fb_instance_failure
            // Idle and not-requested instances get no status icon: 0 stands for none.
            InstanceState.IDLE, InstanceState.NOT_REQUESTED -> 0
        }
        statusIcon.visibility = if (icon == 0) View.GONE else View.VISIBLE
        // 0 isn't a drawable, so the icon is only set when one was chosen.
        if (icon != 0) statusIcon.setImageResource(icon)
    }
}

/** The integration checks of a network's detail screen, one row each. */
class StatusItemsAdapter(inflater: LayoutInflater, var items: List<StatusItem>) : BaseListAdapter(inflater) {
    override fun getCount(): Int = items.size

    override fun getItemAt(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)

    override fun bindView(view: View, item: Any?) {
        val statusItem = item as StatusItem
        view.findViewById<ImageView>(R.id.primary_icon).setImageResource(statusItem.iconRes)
        view.findViewById<TextView>(R.id.text_first_line).setText(statusItem.titleRes)
        // The override's child text wins; otherwise the description resource is used, and 0 means
        // no subtitle, which hides the second line.
        val subtitle = when {
            statusItem.subtitleOverride -> statusItem.childText
            statusItem.descriptionRes != 0 -> view.resources.getString(statusItem.descriptionRes)
            else -> null
        }
        view.findViewById<TextView>(R.id.text_second_line).apply {
            text = subtitle
            visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(R.id.secondary_icon).visibility = View.GONE
    }
}

/** The test mode row of a network's detail screen: what the network's test mode does, whether it is on, a switch. */
class TestModeAdapter(
    inflater: LayoutInflater,
    private val toggleTestMode: () -> Unit,
    private val enabled: Boolean,
) : BaseListAdapter(inflater) {
    /** The network's test mode (description, on) and whether the switch is locked. */
    var state: Pair<Pair<String?, Boolean>?, Boolean> = null to !enabled

    /**
     * Always one row, bound from state rather than from the item passed in.
     */
    override fun getCount(): Int = 1

    override fun getItemAt(position: Int): Any = state

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_toggle, parent, false)

    override fun bindView(view: View, item: Any?) {
        // State is read when the row binds, so a new state shows only once the row is bound again.
        val (testMode, locked) = state
        // A missing test mode counts as off.
        val on = testMode?.second == true
        view.findViewById<TextView>(R.id.text_first_line).setText(
            if (on) R.string.fb_ts_network_test_mode_on else R.string.fb_ts_network_test_mode_off
        )
        view.findViewById<TextView>(R.id.text_second_line).text = testMode?.first.orEmpty()
        view.findViewById<Button>(R.id.toggle_button).apply {
            setText(if (on) R.string.fb_ts_network_test_mode_disable else R.string.fb_ts_network_test_mode_enable)
            // Locked from the start when the adapter is built with enabled false.
            isEnabled = !locked
            // The click listener is set again on every bind, since the view may be reused.
            setOnClickListener { toggleTestMode() }
        }
        // The toggle row layout has a banner container; it is hidden in this row.
        view.findViewById<View>(R.id.banner_container).visibility = View.GONE
    }
}
