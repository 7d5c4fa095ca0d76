/*
 * Shows the test-suite list of placements taken from AdapterRegistry, sorted with
 * PlacementNameComparator and followed by a fixed footer row. Text typed into the search field
 * goes through SearchTextWatcher to a PlacementSearcher, which is given a background-thread
 * handler and a main-looper handler. Filtered results come back through onListFiltered, which
 * swaps the adapter's list and redraws it. Tapping a row pushes either a details screen or a
 * variants list onto the back stack. A screen-shown analytics event is sent each time the list is
 * built.
 */
package app.mediation

import android.app.Fragment
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R

import java.util.Locale

class PlacementsFragment : Fragment(), FilterResultListener {

    /**
     * Assigned only in setupPlacementsList. Calling onListFiltered before onViewCreated has run
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PlacementAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fb_fragment_placements_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons(view)

        view.findViewById<TextView>(R.id.placements_header_3).setText(R.string.fb_ts_placements_header_3)

        setupPlacementsList(view)

        MediationAnalysisUtils.prepareViews(view, false)
    }

    private fun setupButtons(view: View) {
        val close = view.findViewById<View>(R.id.TestSuite_CloseImageButton)
        // Close finishes the whole activity, while back (below) pops only this fragment off the
        // back stack.
        close.setOnClickListener(::onCloseClick)

        view.findViewById<View>(R.id.back).setOnClickListener(::onBackClick)
    }

    private fun onBackClick(view: View?) {
        fragmentManager.popBackStack()
    }

    private fun onCloseClick(close: View?) {
        activity.finish()
    }

    private fun setupPlacementsList(view: View) {
        val inflater = LayoutInflater.from(view.context)

        val placementsListView = view.findViewById<ListView>(R.id.placements_list)
        // sortedWith returns a new list, so the registry's own list keeps its order. This sorted
        // list is the one handed to both the searcher and the adapter.
        val placements = AdapterRegistry.getInstance().placements.sortedWith(PlacementNameComparator())
        val placementsSearch = view.findViewById<EditText>(R.id.placement_name_search)

        val resultCallback: FilterResultListener = FilterResultListener(::onListFiltered)

        // The thread must be started before its looper is read for the background Handler below.
        val handlerThread = HandlerThread("backgroundHandlerThread")
            .also { it.start() }

        val textWatcher = SearchTextWatcher(
            placementsSearch,
            PlacementSearcher(Handler(handlerThread.looper), Handler(Looper.getMainLooper()), placements),
            resultCallback
        )
        placementsSearch.addTextChangedListener(textWatcher)

        val placementsListFooter: View = inflater
            .inflate(R.layout.fb_row_section_footer, placementsListView, false)
            .apply { (this as TextView).setText(R.string.fb_ts_placement_list_footer) }
        // isSelectable false makes HeaderViewListAdapter report the footer as disabled, so item
        // clicks only reach placement rows.
        val listFooter = placementsListView.FixedViewInfo()
            .apply {
                this.view = placementsListFooter
                isSelectable = false
            }
        adapter = PlacementAdapter(inflater, placements)
        placementsListView.adapter = HeaderViewListAdapter(
            ArrayList(),  // header views
            ArrayList(setOf(listFooter)),  // footer views
            adapter
        )
        // Each click resolves the item through the wrapping adapter, so positions are counted over
        // the whole list view, footer included.
        placementsListView.setOnItemClickListener(::onPlacementClick)

        val reporter = ServiceRegistry.analytics.getReporter()
        val event = reporter.eventFactory.create(Event.TEST_SUITE_PLACEMENTS_SCREEN_SHOWN)
        EventDispatcher.dispatch(reporter.eventSender, event, "event", event, false)
    }

    override fun onListFiltered(result: List<TestSuitePlacement>) {
        adapter.setPlacements(result)
        adapter.notifyDataSetChanged()
    }

    private fun onPlacementClick(
        parent: AdapterView<*>, view: View?, position: Int, id: Long
    ) {
        val placement: TestSuitePlacement =
            parent.getItemAtPosition(position) as TestSuitePlacement

        // For example, a placement with 1 variant opens its details directly with a null second
        // argument. One with 3 variants opens PlacementsListFragment, with the placement name
        // under "PLACEMENT_NAME".
        val fragment: Fragment =
            if (placement.variants.size == 1) {
                PlacementDetailsFragment.Factory.createFragment(
                    placement, null
                )
            } else {
                PlacementsListFragment().apply {
                    arguments = Bundle().apply { putString("PLACEMENT_NAME", placement.name) }
                }
            }

        // addToBackStack lets system back or onBackClick return to this list.
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, fragment, "PlacementDetailsFragment")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Holds only a reference to the list it shows. Filtering replaces that reference through
     * setPlacements instead of editing the list in place.
     */
    private class PlacementAdapter(
        inflater: LayoutInflater, _placementsList: List<TestSuitePlacement>
    ) : BaseListAdapter(inflater) {

        private var placements: List<TestSuitePlacement> = _placementsList

        override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View {
            return inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)
        }

        /**
         * A position outside the current list throws IndexOutOfBoundsException.
         */
        override fun getItemAt(position: Int): Any? {
            return placements[position]
        }

        /**
         * Ids are just positions, so the same placement gets a different id after filtering.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun bindView(view: View, item: Any?) {
            val placement: TestSuitePlacement = item as TestSuitePlacement
            val nameTextView: TextView? = view.findViewById(R.id.text_placement_name)
            val idTextView: TextView? = view.findViewById(R.id.text_placement_id)
            val typeTextView: TextView? = view.findViewById(R.id.text_placement_type)
            val icon: ImageView? = view.findViewById(R.id.placement_type_icon)
            nameTextView?.text = placement.name
            idTextView?.text = "ID: " + placement.id
            // A null ad type is treated as UNKNOWN and falls to the warning icon below.
            val adType = placement.adType ?: Constants.AdType.UNKNOWN
            val iconId: Int = when (adType) {
                Constants.AdType.INTERSTITIAL -> R.drawable.fb_ic_interstitial
                Constants.AdType.REWARDED -> R.drawable.fb_ic_rewarded
                Constants.AdType.BANNER -> R.drawable.fb_ic_banner
                else -> R.drawable.fb_ic_warning
            }
            if (icon != null) {
                icon.setImageResource(iconId)
            }

            val variantCount = placement.variants.size
            if (typeTextView != null) {
                // For example, REWARDED with 3 variants gives "Rewarded - 3 variants available".
                // The span starts at index 8, the length of "Rewarded", so only " - 3 variants
                // available" is italic.
                typeTextView.text = if (variantCount > 1) {
                    val typeName = adType.toString().lowercase(Locale.getDefault())
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        }
                    val typeAndCount = typeName
                        .plus(" - ")
                        .plus(variantCount)
                        .plus(" variants available")

                    // italicize everything after the ad type name
                    SpannableStringBuilder(typeAndCount).apply {
                        setSpan(
                            StyleSpan(Typeface.ITALIC),
                            typeName.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    // With 0 or 1 variants only the capitalized type name is shown, such as
                    // "Interstitial".
                    adType.toString().lowercase(Locale.getDefault()).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(
                            Locale.getDefault()
                        ) else it.toString()
                    }
                }
            }
        }

        /**
         * Does not refresh the view. The caller must call notifyDataSetChanged afterward, as
         * onListFiltered does.
         */
        fun setPlacements(placementsList: List<TestSuitePlacement>) {
            this.placements = placementsList
        }

        override fun getCount(): Int {
            return placements.size
        }
    }
}
