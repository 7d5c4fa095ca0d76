/*
 * Shows one placement's details on a test-suite screen: a list of its ad instances split into
 * sections, plus status rows for the waterfall, auction and programmatic stages. onViewCreated
 * looks up the placement and ad unit from the fragment arguments through loadPlacementData, fills
 * three InstancesListAdapter instances and joins the non-empty ones under header rows in a
 * CompositeAdapter. Event-bus receivers registered in onActivityCreated then patch the instance
 * lists through updateInstanceStatus, resubmit them and scroll to the changed row. Subclasses are
 * built by createFragment and supply registerEvents, unregisterEvents and onRefreshed.
 */
package app.mediation

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Adapter
import android.widget.ListView
import android.widget.TextView
import app.mediation.AuctionProcessor.PmnLoadStatus
import app.mediation.AuctionProcessor.PmnLoadStatus.LoadState
import app.mediation.WaterfallRequest.NetworkStatus
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

/**
 * The lateinit view and placement fields are assigned in onViewCreated, which the framework runs
 * before onActivityCreated registers the receivers, so the callbacks always find them set.
 */
abstract class PlacementDetailsFragment : Fragment() {

  /**
   * Holds the registry entry named by the PLACEMENT_NAME argument, or DUMMY_PLACEMENT when the
   * registry has no placement by that name.
   */
  internal lateinit var testSuitePlacement: PlacementDetails
  /**
   * Holds the ad unit whose unitIdString equals the AD_UNIT_ID argument, or the placement's first
   * ad unit when none matches or no id was passed.
   */
  internal lateinit var testSuiteAdUnit: TestSuiteAdUnit
  private lateinit var waterfallInstancesListAdapter: InstancesListAdapter
  private lateinit var programmaticInstancesAdapter: InstancesListAdapter
  private lateinit var nonTraditionalInstancesListAdapter: InstancesListAdapter
  internal lateinit var instancesListView: ListView
  protected lateinit var placementRequestStatus: StatusContainer
  internal lateinit var auctionSummary: AuctionSummaryViews
  internal lateinit var auctionNoFillContainer: View
  private val registry = AdapterRegistry.getInstance()

  /**
   * These lists are replaced as a whole by each callback and never changed in place; they stay
   * empty until loadPlacementData copies the ad unit's lists into them.
   */
  private var waterfallInstances: List<AdInstance> = emptyList()
  private var programmaticInstances: List<AdInstance> = emptyList()
  private var nonTraditionalInstances: List<AdInstance> = emptyList()

  /**
   * Builds a section whose one fixed row is a non-selectable header; passing a null adapter gives
   * a section with only the header, which is how the empty placeholder is made.
   */
  private fun createSectionHeader(
    headerText: String,
    adapter: InstancesListAdapter?
  ): SectionAdapter {
    val layoutInflater = LayoutInflater.from(activity)
    val fixedViewInfo = instancesListView.FixedViewInfo().apply {
      // The list is passed as parent only for layout parameters; attachToRoot is false because the
      // list view places the row itself.
      view = layoutInflater.inflate(R.layout.fb_row_section_header, instancesListView, false)
        .apply {
          (this as TextView).text = headerText
        }
      data = headerText
      isSelectable = false
    }

    return SectionAdapter(ArrayList(setOf(fixedViewInfo)), adapter)
  }

  internal open fun onBackPressed(): Boolean = false

  /**
   * This is final so every subclass gets the same receivers. Subclass-specific receivers go in
   * registerEvents, which runs after the shared ones. Each id registered here has a matching
   * unregister in onDestroyView. This runs with each new view, back from the back stack too.
   */
  final override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The callback properties are declared further down but are already set here, because property
    // initializers run when the fragment is constructed.
    EventBus.registerReceiver(
      16,
      waterfallLineItemCallback
    )
    EventBus.registerReceiver(
      17,
      waterfallFinishCallback
    )
    EventBus.registerReceiver(
      18,
      auctionFinishCallback
    )
    EventBus.registerReceiver(
      36,
      nonTraditionalLineItemCallback
    )
    EventBus.registerReceiver(
      6,
      refreshCallback
    )
    EventBus.registerReceiver(
      19,
      programmaticLoadCallback
    )
    EventBus.registerReceiver(
      20,
      placementRequestingCallback
    )

    registerEvents()
  }

  protected abstract fun registerEvents()
  protected abstract fun unregisterEvents()

  /**
   * Receivers are dropped with the view because every callback touches views bound in
   * onViewCreated; onActivityCreated registers them again with the next view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.unregisterReceiver(
      16,
      waterfallLineItemCallback
    )
    EventBus.unregisterReceiver(
      17,
      waterfallFinishCallback
    )
    EventBus.unregisterReceiver(
      18,
      auctionFinishCallback
    )
    EventBus.unregisterReceiver(
      36,
      nonTraditionalLineItemCallback
    )
    EventBus.unregisterReceiver(
      6,
      refreshCallback
    )
    EventBus.unregisterReceiver(
      19,
      programmaticLoadCallback
    )
    EventBus.unregisterReceiver(
      20,
      placementRequestingCallback
    )

    unregisterEvents()
  }

  protected fun navigateBack() {
    // Pops only the top back-stack entry of the activity's fragment manager.
    activity.fragmentManager.popBackStack()
  }

  final override fun onResume() {
    super.onResume()

    // This checks the registry directly, because testSuitePlacement would hold DUMMY_PLACEMENT
    // rather than null once the placement is gone.
    if (registry.findPlacement(arguments.getString("PLACEMENT_NAME")) == null) {
      navigateBack()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Must run before the header texts below, which read testSuitePlacement.
    loadPlacementData()

    setupClickListeners(view)

    view.findViewById<TextView>(R.id.placements_header).text =
      testSuitePlacement.adType.toString().uppercase()
    view.findViewById<TextView>(R.id.placements_header_2).text = testSuitePlacement.placementName
    view.findViewById<TextView>(R.id.placements_header_3).text =
      getString(
        R.string.fb_ts_network_placement_details_header_placement_id,
        testSuitePlacement.placementIdString
      )

    // The sub-header appears only when an ad unit id was passed; it shows the resolved unit's
    // name, which is the first unit if the id matched none.
    arguments.getString("AD_UNIT_ID")?.let {
      view.findViewById<TextView>(R.id.placements_sub_header_2).let {
        it.text = testSuiteAdUnit.unitName
        it.visibility = View.VISIBLE
      }

    }

    auctionNoFillContainer = view.findViewById(R.id.auction_summary_no_fill_container)
    auctionSummary = AuctionSummaryViews(view)

    placementRequestStatus = StatusContainer(view)

    instancesListView = view.findViewById(R.id.instances_within_placement_info_list)

    val inflater = LayoutInflater.from(view.context)

    waterfallInstancesListAdapter =
      InstancesListAdapter(inflater)
    programmaticInstancesAdapter =
      InstancesListAdapter(inflater)
    nonTraditionalInstancesListAdapter =
      InstancesListAdapter(inflater)

    // The adapters are filled here so their counts can be read by the checks below.
    updateAdapters()

    // Sections go in the order non-traditional, waterfall, programmatic; the offsets in
    // scrollToInstance depend on this order.
    val adapters: MutableList<Adapter> = mutableListOf()

    if (nonTraditionalInstancesListAdapter.count > 0) {
      adapters += createSectionHeader(
        activity.getString(R.string.fb_ts_non_traditional_instances_header),
        nonTraditionalInstancesListAdapter
      )
    }

    if (waterfallInstancesListAdapter.count > 0) {
      adapters += createSectionHeader(
        activity.getString(R.string.fb_ts_waterfall_instances_header),
        waterfallInstancesListAdapter
      )
    }

    if (programmaticInstancesAdapter.count > 0) {
      adapters += createSectionHeader(
        activity.getString(R.string.fb_ts_waterfall_bidding_instances_header),
        programmaticInstancesAdapter
      )
    }

    // When all three lists are empty, one header-only section with the empty text is shown
    // instead.
    if (adapters.isEmpty()) {
      adapters += createSectionHeader(
        activity.getString(R.string.fb_ts_waterfall_instances_empty_header),
        null
      )
    }

    instancesListView.adapter = CompositeAdapter().apply {
      setAdapters(adapters)
    }

    // Publishes a screen-shown analytics event each time a view is created, carrying only the
    // mapped ad type and placement id, with autoRequest set to false.
    with(PlacementManagerHolder) {
      val reporter = PlacementManagerHolder.reporterHolder.get()
      val placementId = testSuitePlacement.placementId
      val adType = testSuitePlacement.adType
      val event = reporter.eventFactory.create(
        AnalyticsEvent.TEST_SUITE_PLACEMENT_SCREEN_SHOWN
      )
      val data = PlacementEventData(
        null,
        null,
        AdTypeMapper.map(adType),
        placementId,
        null,
        null
      ).apply {
        this.autoRequest = false
      }
      event.data = data
      EventPublisher.publish(reporter.blockingEventSender, event, "event", event, false)
    }
  }

  private fun setupClickListeners(v: View) {
    v.findViewById<View>(R.id.back).setOnClickListener {
      activity.fragmentManager.popBackStack()
    }
    v.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener {
      activity.finish()
    }
  }

  /**
   * Hides every status row, greys its label, then reloads the lists from the registry, which drops
   * all statuses the callbacks have applied so far.
   */
  internal open fun hideStatusViews() {
    auctionSummary.summaryContainer.visibility = View.GONE
    auctionNoFillContainer.visibility = View.GONE
    placementRequestStatus.auctionSummaryRow.visibility = View.GONE
    with(placementRequestStatus) {
      waterfallLabel.setTextColor(inactiveColor)
      waterfallIcon.visibility = View.GONE
      waterfallRow.visibility = View.GONE

      auctionLabel.setTextColor(inactiveColor)
      auctionIcon.visibility = View.GONE
      auctionRow.visibility = View.GONE

      programmaticLabel.setTextColor(inactiveColor)
      programmaticIcon.visibility = View.GONE
      programmaticRow.visibility = View.GONE
    }
    refreshData()
  }

  /**
   * Reloads from the registry before resubmitting, so the adapters show the ad unit's stored lists
   * rather than the callback-patched copies.
   */
  protected open fun refreshData() {
    loadPlacementData()
    updateAdapters()
  }

  /**
   * Unlike the finish callbacks, this one does not compare placement ids, so events for any
   * placement update this screen; msg.obj must be a PmnLoadStatus or the cast throws.
   */
  private val programmaticLoadCallback = Handler.Callback { msg ->
    val networkState = msg.obj as PmnLoadStatus

    val networkName = networkState.networkName
    val networkInstanceId = networkState.networkInstanceId
    val loadState = networkState.loadState

    // The when is exhaustive over LoadState, so a new LoadState value will not compile until it is
    // mapped here.
    val instanceStatus = when (loadState) {
      LoadState.LOADING -> InstanceStatus.LOADING
      LoadState.LOAD_SUCCESS -> InstanceStatus.LOAD_SUCCESS
      LoadState.LOAD_FAILURE -> InstanceStatus.LOAD_FAILURE
      LoadState.LOAD_TIMEOUT -> InstanceStatus.LOAD_TIMEOUT
      LoadState.UNKNOWN_ERROR -> InstanceStatus.UNKNOWN_ERROR
    }

    with(placementRequestStatus) {

      // Only LOADING makes the programmatic row visible and its label active; success and failure
      // events just swap the icon, so the row appears only if a LOADING event came first.
      when (loadState) {
        LoadState.LOADING -> {
          programmaticRow.visibility = View.VISIBLE
          programmaticLabel.setTextColor(activeColor)
          programmaticIcon.apply {
            visibility = View.VISIBLE
            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
          }
        }
        LoadState.LOAD_SUCCESS -> {
          programmaticIcon.apply {
            visibility = View.VISIBLE
            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
          }
        }
        LoadState.LOAD_FAILURE, LoadState.LOAD_TIMEOUT, LoadState.UNKNOWN_ERROR -> {
          programmaticIcon.apply {
            visibility = View.VISIBLE
            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_failure))
          }
        }
      }
    }

    // Price is passed as null, so an instance keeps whatever price it had.
    programmaticInstances =
      updateInstanceStatus(
        programmaticInstances,
        networkName,
        networkInstanceId,
        instanceStatus,
        null
      )

    programmaticInstancesAdapter.submitList(
      programmaticInstances
    )
    scrollToInstance(networkInstanceId)
    true
  }

  /**
   * Also runs without a placement check; the record's price, when not null, replaces the
   * instance's price along with its status, and unlike the other line-item callbacks it does not
   * scroll.
   */
  private val nonTraditionalLineItemCallback = Handler.Callback { msg ->
    val nonTraditionalLineItemState =
      msg.obj as NonTraditionalNetworksRequest.StatusRecord
    val networkName = nonTraditionalLineItemState.networkName
    val networkInstanceId = nonTraditionalLineItemState.networkInstanceId
    val fetchStatus = nonTraditionalLineItemState.fetchStatus
    val price = nonTraditionalLineItemState.price
    fetchStatus.toInstanceStatus().also {
      nonTraditionalInstances =
        updateInstanceStatus(
          nonTraditionalInstances,
          networkName,
          networkInstanceId,
          it,
          price
        )
    }

    nonTraditionalInstancesListAdapter.submitList(
      nonTraditionalInstances
    )

    true
  }

  /**
   * Maps each NetworkStatus to the InstanceStatus of the same name; the when is exhaustive, so a
   * new NetworkStatus value has to be added here.
   */
  private fun NetworkStatus.toInstanceStatus(): InstanceStatus {
    return when (this) {
      NetworkStatus.REQUESTING -> InstanceStatus.REQUESTING
      NetworkStatus.FILL -> InstanceStatus.FILL
      NetworkStatus.NO_FILL -> InstanceStatus.NO_FILL
      NetworkStatus.TIMEOUT -> InstanceStatus.TIMEOUT
      NetworkStatus.SKIPPED -> InstanceStatus.SKIPPED
      NetworkStatus.CAPPED -> InstanceStatus.CAPPED
      NetworkStatus.ADAPTER_ERROR -> InstanceStatus.ADAPTER_ERROR
      NetworkStatus.UNSUPPORTED_AD_TYPE -> InstanceStatus.UNSUPPORTED_AD_TYPE
    }
  }

  /**
   * With no AD_UNIT_ID argument, adUnitId is null, matches no unit and first() is used;
   * DUMMY_PLACEMENT carries one ad unit, so first() has an element in the fallback case.
   */
  protected fun loadPlacementData() {
    testSuitePlacement =
      registry.findPlacement(arguments.getString("PLACEMENT_NAME")) ?: DUMMY_PLACEMENT

    val adUnitId = arguments.getString("AD_UNIT_ID")

    testSuiteAdUnit = testSuitePlacement.adUnits.find { it.unitIdString == adUnitId }
      ?: testSuitePlacement.adUnits.first()

    // The callbacks replace these fields with mapped copies and leave the ad unit's own lists as
    // loaded, which keeps the indexes used by scrollToInstance in step with the list order.
    waterfallInstances = testSuiteAdUnit.waterfallInstances
    programmaticInstances = testSuiteAdUnit.programmaticInstances
    nonTraditionalInstances = testSuiteAdUnit.nonTraditionalInstances
  }

  protected fun updateAdapters() {
    waterfallInstancesListAdapter.submitList(
      waterfallInstances
    )
    programmaticInstancesAdapter.submitList(
      programmaticInstances
    )
    nonTraditionalInstancesListAdapter.submitList(
      nonTraditionalInstances
    )
  }

  /**
   * A SKIPPED status still updates the row, but does not scroll the list to it.
   */
  private val waterfallLineItemCallback = Handler.Callback { msg ->
    val waterfallLineItemState = msg.obj as Waterfall.WaterfallLineItemState
    val networkName: String = waterfallLineItemState.networkName
    val instanceId: String = waterfallLineItemState.networkInstanceId
    val networkStatus: NetworkStatus = waterfallLineItemState.fetchStatusDuringWaterfall
    val instanceStatus = networkStatus.toInstanceStatus()
    waterfallInstances =
      updateInstanceStatus(waterfallInstances, networkName, instanceId, instanceStatus, null)

    waterfallInstancesListAdapter.submitList(waterfallInstances)

    if (networkStatus != NetworkStatus.SKIPPED) {
      scrollToInstance(instanceId)
    }
    true
  }

  /**
   * The placement id arrives in arg1; events for other placements are ignored.
   */
  private val auctionFinishCallback = Handler.Callback { msg ->

    val placementId = msg.arg1
    val result = msg.obj as AuctionAgent.AuctionEvent

    if (testSuitePlacement.placementId == placementId) {
      with(placementRequestStatus) {
        auctionIcon.visibility = View.VISIBLE
        auctionIcon.apply {
          // If no drawable is found, the callback returns early and the icon stays visible with
          // its previous image.
          val drawableId = result.toDrawableId() ?: return@Callback true
          setImageDrawable(resources.getDrawable(drawableId))
        }
      }
    }

    true
  }

  /**
   * When the waterfall finishes, the auction row is switched to "requesting", because that
   * stage is treated as the next step.
   */
  private val waterfallFinishCallback = Handler.Callback { msg ->

    val placementId = msg.arg1
    // FinishState values other than FILL, NO_FILL and TIMEOUT map to null, which leaves the
    // waterfall icon visible with its previous image.
    val result = msg.obj as Waterfall.WaterfallFinishState

    if (testSuitePlacement.placementId == placementId) {
      with(placementRequestStatus) {
        waterfallIcon.visibility = View.VISIBLE
        waterfallIcon.apply {
          result.toDrawableId()?.let {
            setImageDrawable(resources.getDrawable(it))

          }
        }
        auctionRow.visibility = View.VISIBLE
        auctionLabel.setTextColor(activeColor)
        auctionIcon.apply {
          visibility = View.VISIBLE
          setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
        }
      }
    }

    true
  }

  /**
   * Here the placement id comes boxed in msg.obj rather than in arg1, so the cast throws if the
   * sender puts anything else there.
   */
  private val placementRequestingCallback = Handler.Callback { msg ->
    val placementId = msg.obj as Int
    if (testSuitePlacement.placementId == placementId) {
      // A new request first hides and greys all three stage rows, then the block below marks only
      // the waterfall row as requesting, the first stage shown.
      with(placementRequestStatus) {
        waterfallLabel.setTextColor(inactiveColor)
        waterfallIcon.visibility = View.GONE
        waterfallRow.visibility = View.GONE

        auctionLabel.setTextColor(inactiveColor)
        auctionIcon.visibility = View.GONE
        auctionRow.visibility = View.GONE

        programmaticLabel.setTextColor(inactiveColor)
        programmaticIcon.visibility = View.GONE
        programmaticRow.visibility = View.GONE
      }

      with(placementRequestStatus) {
        waterfallRow.visibility = View.VISIBLE
        waterfallLabel.setTextColor(activeColor)
        waterfallIcon.apply {
          visibility = View.VISIBLE
          setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
        }
      }
    }
    true
  }

  /**
   * Runs for every refresh event without a placement check and leaves the handling to the
   * subclass.
   */
  private val refreshCallback = Handler.Callback {
    onRefreshed()
    true
  }

  protected abstract fun onRefreshed()

  // Each shown section starts with one header row, so positions are shifted by the headers before them.
  protected fun scrollToInstance(instanceId: String) {
    val hasNonTraditionalInstances = nonTraditionalInstances.isNotEmpty()
    val instanceData = if (hasNonTraditionalInstances) {
      testSuiteAdUnit.nonTraditionalInstances.find {
        it.instanceId == instanceId
      }
    } else {
      null
    }

    // Example with 2 non-traditional and 3 waterfall instances: headers sit at 0, 3 and 7, so
    // waterfall index 0 gives 0 + 1 + 3 = 4 and programmatic index 0 gives 0 + 2 + 3 + 3 = 8; an
    // id found nowhere gives -1.
    val position = if (instanceData != null) {
      testSuiteAdUnit.nonTraditionalInstances.indexOf(instanceData) + 1
    } else {
      testSuiteAdUnit.waterfallInstances.find {
        it.instanceId == instanceId
      }?.let {
        testSuiteAdUnit.waterfallInstances.indexOf(it) + 1 + (if (hasNonTraditionalInstances) testSuiteAdUnit.nonTraditionalInstances.size + 1 else 0)
      } ?: testSuiteAdUnit.programmaticInstances.find {
        it.instanceId == instanceId
      }?.let {
        testSuiteAdUnit.programmaticInstances.indexOf(it) + 2 + testSuiteAdUnit.waterfallInstances.size + (if (hasNonTraditionalInstances) testSuiteAdUnit.nonTraditionalInstances.size + 1 else 0)
      } ?: -1
    }

    instancesListView.smoothScrollToPosition(position)
  }

  companion object Factory {
    /**
     * Has id -1 and one ad unit with empty instance lists, so a missing placement shows only the
     * empty header instead of failing on lateinit or first().
     */
    private val DUMMY_PLACEMENT =
      PlacementDetails(
        "Dummy placement",
        -1,
        Constants.AdType.UNKNOWN,
        listOf(
          TestSuiteAdUnit(
            -1,
            "Dummy AdUnit",
            emptyList(),
            emptyList(),
            emptyList()
          )
        ),
        false
      )

    /**
     * BANNER placements get a BannerPlacementFragment that also receives IS_MREC; every other ad
     * type gets FullScreenPlacementDetails. A null adUnit leaves AD_UNIT_ID out, so the screen
     * falls back to the first ad unit and keeps the sub-header hidden.
     */
    fun createFragment(
      placementDetails: PlacementDetails,
      adUnit: TestSuiteAdUnit?
    ): PlacementDetailsFragment {
      val adType = placementDetails.adType
      val placementName = placementDetails.placementName
      val adUnitId = adUnit?.unitIdString

      return when (adType) {
        Constants.AdType.BANNER -> {
          val isMrec = placementDetails.isMrec

          BannerPlacementFragment()
            .apply {
              arguments = Bundle().apply {
                putString("PLACEMENT_NAME", placementName)
                adUnitId?.let { putString("AD_UNIT_ID", it) }
                putBoolean("IS_MREC", isMrec)
              }
            }
        }
        else -> {
          FullScreenPlacementDetails()
            .apply {
              arguments = Bundle().apply {
                putString("PLACEMENT_NAME", placementName)
                adUnitId?.let { putString("AD_UNIT_ID", it) }
              }
            }
        }
      }
    }

    /**
     * Creates a new main-looper Handler on each call and runs the action after 500 ms; the Handler
     * is not returned, so the caller cannot cancel the post.
     */
    fun postDelayedOnMainThread(action: () -> Unit) {
      Handler(Looper.getMainLooper()).postDelayed({ action() }, 500L)
    }

    /**
     * An instance matches only when both instanceId and networkName are equal, and every match is
     * updated. Each element is copied, so the adapter always receives new objects; for example, a
     * null price keeps the old price and changes only the status.
     */
    private fun updateInstanceStatus(currentList: List<AdInstance>, networkName: String, instanceId: String, status: InstanceStatus, price: Double?): List<AdInstance> = currentList.map {
      if (it.instanceId == instanceId && it.networkName == networkName) {
        if (price != null) {
          it.copy(price = price, status = status)
        } else {
          it.copy(status = status)
        }
      } else {
        it.copy()
      }
    }
  }
}

/**
 * Returns null for any finish state other than FILL, NO_FILL and TIMEOUT, and callers then leave
 * the icon as it is.
 */
private fun Waterfall.WaterfallFinishState.toDrawableId(): Int? {
  return when (this) {
    Waterfall.WaterfallFinishState.FILL -> R.drawable.fb_instance_fill
    Waterfall.WaterfallFinishState.NO_FILL -> R.drawable.fb_instance_no_fill
    Waterfall.WaterfallFinishState.TIMEOUT -> R.drawable.fb_instance_timeout
    else -> null
  }
}

/**
 * An error shows the failure icon and a timeout the timeout icon.
 */
private fun AuctionAgent.AuctionEvent.toDrawableId(): Int? {
  // A fill shows the fill icon and a no-fill the no-fill icon, the same images the waterfall
  // finish uses.
  return when (this) {
    AuctionAgent.AuctionEvent.FILL -> R.drawable.fb_instance_fill
    AuctionAgent.AuctionEvent.NO_FILL -> R.drawable.fb_instance_no_fill
    AuctionAgent.AuctionEvent.ERROR -> R.drawable.fb_instance_failure
    AuctionAgent.AuctionEvent.TIMEOUT -> R.drawable.fb_instance_timeout
  }
}
