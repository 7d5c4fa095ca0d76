/*
 * Lists the ad units of one placement, named by the "PLACEMENT_NAME" argument, on a test suite
 * screen. onViewCreated looks the placement up in AdapterRegistry and falls back to dummyPlacement
 * when it is missing. It then fills AdUnitsListAdapter with the placement's units. Tapping a row
 * opens a PlacementDetailsFragment on the back stack. onResume repeats the lookup and pops this
 * screen when the placement cannot be found. While the view exists, an EventBus receiver on
 * channel 6 is registered and returns true for every message.
 */
package app.mediation

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class PlacementsListFragment : Fragment() {

    lateinit var placement: PlacementDetails
    lateinit var testSuiteAdUnits: List<TestSuiteAdUnit>
    lateinit var adUnitsListAdapter: AdUnitsListAdapter

    val repository = AdapterRegistry.getInstance()

    // Consumes the event without further handling
    val messageCallback = Handler.Callback {
        return@Callback true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered with each view and unregistered in onDestroyView, so a view that is rebuilt
        // has it again.
        EventBus.registerReceiver(6, messageCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.unregisterReceiver(6, messageCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.fb_fragment_placements_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        val arguments = arguments
        val name = arguments.getString("PLACEMENT_NAME")
        // The lookup runs again on each resume because the registry may no longer hold this name.
        val placement = repository.getPlacement(name)
        if (placement == null) {
            // Popping removes a screen that would otherwise keep showing the dummy placement or
            // stale units.
            activity.fragmentManager.popBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        val name = arguments.getString("PLACEMENT_NAME")

        // The fallback keeps the lateinit fields initialized when the name is unknown, so the
        // dummy's single ad unit appears until onResume pops the screen.
        placement = repository.getPlacement(name) ?: dummyPlacement
        testSuiteAdUnits = placement.adUnits
        setupClickListeners(view)
        // Adapters list
        val title = view.findViewById<TextView>(R.id.placements_header)
        title.setText(R.string.fb_ts_variants)

        val title2 = view.findViewById<TextView>(R.id.placements_header_2)
        title2.setText(R.string.fb_ts_variants_header_2)
        val title3 = view.findViewById<TextView>(R.id.placements_header_3)
        title3.setText(R.string.fb_ts_variants_header_3)
        view.findViewById<View>(R.id.placement_name_search).visibility = View.GONE

        // This must run before the next two lines because it creates adUnitsListAdapter, and
        // reading an uninitialized lateinit throws.
        setupAdUnitsList(view)

        // Update adapters list
        adUnitsListAdapter.adUnits = testSuiteAdUnits
        adUnitsListAdapter.notifyDataSetChanged()
    }

    fun setupAdUnitsList(view: View) {
        val inflater = LayoutInflater.from(view.context)
        val adType = placement.adType
        adUnitsListAdapter = AdUnitsListAdapter(inflater, adType)
        val adUnitsListView = view.findViewById<ListView>(R.id.placements_list)
        adUnitsListView.adapter = adUnitsListAdapter

        // Each clicked item is the TestSuiteAdUnit that getItemAt returns. The details fragment
        // replaces this one in fragment_frame, and addToBackStack lets the back button return
        // here.
        adUnitsListView.onItemClickListener =
            OnItemClickListener { parent, v, position, id ->
                val adUnit = parent.getItemAtPosition(position) as TestSuiteAdUnit
                val fragment =  PlacementDetailsFragment.Factory.createFragment(
                    placement, adUnit
                )
                fragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, fragment)
                    .addToBackStack(null)
                    .commit()
            }
    }

    fun setupClickListeners(view: View) {
        val closeButton = view.findViewById<View>(R.id.TestSuite_CloseImageButton)
        closeButton.setOnClickListener {
            // Close finishes the whole activity, while back only pops this fragment.
            activity.finish()
        }
        val backButton = view.findViewById<View>(R.id.back)
        backButton.setOnClickListener {
            fragmentManager.popBackStack()
        }
    }

    class AdUnitsListAdapter(
        inflater: LayoutInflater,
        adType: Constants.AdType
    ) : BaseListAdapter(inflater) {

        /**
         * Starts empty so getCount returns 0 until onViewCreated assigns the units and calls
         * notifyDataSetChanged.
         */
        var adUnits: List<TestSuiteAdUnit> = emptyList()
        /**
         * The type is fixed for the adapter, so every row shows the same icon, taken from the
         * placement's type.
         */
        val adType: Constants.AdType

        init {
            this.adType = adType
        }

        override fun createView(inflater: LayoutInflater, i: Int, parent: ViewGroup?): View {
            return inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)
        }

        override fun bindView(view: View, item: Any?) {
            val adUnit = item as TestSuiteAdUnit
            val nameTextView = view.findViewById<TextView>(R.id.text_placement_name)
            nameTextView.text = adUnit.unitName
            val idTextView = view.findViewById<TextView>(R.id.text_placement_id)
            idTextView.text = "ID: " + adUnit.unitId
            val typeTextView = view.findViewById<TextView>(R.id.text_placement_type)
            typeTextView.visibility = View.GONE
            val placementImageView = view.findViewById<ImageView>(R.id.placement_type_icon)
            // For example, a placement of type UNKNOWN, such as dummyPlacement, falls to the else
            // branch and gets the warning icon.
            val placementDrawable = when (adType) {
                Constants.AdType.BANNER -> R.drawable.fb_ic_banner
                Constants.AdType.REWARDED -> R.drawable.fb_ic_rewarded
                Constants.AdType.INTERSTITIAL -> R.drawable.fb_ic_interstitial
                else -> R.drawable.fb_ic_warning
            }
            placementImageView.setImageResource(placementDrawable)
        }

        override fun getItemAt(i: Int): Any {
            return adUnits[i]
        }

        override fun getItemId(i: Int): Long {
            // The row position also serves as the item id.
            return i.toLong()
        }

        override fun getCount(): Int {
            return adUnits.size
        }
    }

    companion object {

        /**
         * Used in place of a missing placement, with type UNKNOWN and exactly one ad unit, so the
         * list can still be built.
         */
        val dummyPlacement = PlacementDetails(
            "Dummy placement",
            -1,
            Constants.AdType.UNKNOWN,
            listOf(TestSuiteAdUnit(-1, "Dummy AdUnit", emptyList(), emptyList(), emptyList())),
            false
        )
    }
}
