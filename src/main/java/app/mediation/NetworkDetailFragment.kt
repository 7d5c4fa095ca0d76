/*
 * Shows one mediation network's integration status in the test suite as a list of check rows plus
 * test-mode, custom, instance and programmatic sections. onViewCreated reuses or creates a
 * NetworkStatusModel for the argument's network name in NetworkStatusModel.models. setupViews then
 * builds the adapters and sections, and bindModel fills and assembles them. Observers on the model
 * and its test state keep the list current, and an adapter-start listener refreshes the status
 * rows. Toasts arrive over EventBus between onStart and onStop, and the shared model is released
 * only when the fragment is removed or its activity finishes.
 */
package app.mediation

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Collections
import java.util.Observable
import java.util.Observer

class NetworkDetailFragment : Fragment() {
    lateinit var listView: ListView
    /**
     * Every lateinit adapter and section here is assigned in setupViews. bindModel, updateStatus
     * and onDestroyView read them, so setupViews must run first.
     */
    lateinit var statusSection: AdapterSection
    lateinit var statusItemsAdapter: StatusItemsAdapter
    lateinit var instancesSection: AdapterSection
    lateinit var instancesAdapter: ItemsAdapter
    lateinit var programmaticSection: AdapterSection
    lateinit var programmaticAdapter: ItemsAdapter
    lateinit var customSection: AdapterSection
    lateinit var customAdapter: ItemsAdapter
    lateinit var testModeSection: AdapterSection
    /**
     * Stays null when the network has no test mode, and bindModel and onTestModeChanged check it
     * before use.
     */
    var testModeAdapter: TestModeAdapter? = null
    /**
     * setupViews first sets this to the status section alone, and bindModel then replaces it with
     * every section that has content.
     */
    var sectionedAdapter: CompositeAdapter? = null
    /**
     * Shared through NetworkStatusModel.models. It is set in onViewCreated and cleared in
     * onDestroyView only on removal or finish, so the !! reads assume a live view.
     */
    var statusModel: NetworkStatusModel? = null

    // Message ids: 9 fetch failure, 10 no fill, 11 error text
    val messageCallback = Handler.Callback { msg ->
        when (msg.what) {
            9 -> {
                // Expects msg.obj to be a Pair of a name and a FetchFailure, and any other object
                // makes this cast throw.
                val failure = msg.obj as Pair<String, FetchFailure>
                displayToast("${failure.first}: ${failure.second.message}", R.layout.fb_error_toast)
            }
            10 -> {
                // msg.obj is used through its string form, so "Banner" gives "Banner: No ad
                // available".
                val text = "${msg.obj}: ${NO_AD_AVAILABLE_MESSAGE}"
                displayToast(text, R.layout.fb_message_toast)
            }
            11 -> {
                // Expects a Pair of two strings, shown as "first: second" in the error layout.
                val error = msg.obj as Pair<String, String>
                displayToast("${error.first}: ${error.second}", R.layout.fb_error_toast)
            }
            else -> {
                // Returning false leaves other ids unhandled, so the Handler falls back to its own
                // handleMessage.
                return@Callback false
            }
        }

        // Ids 9 to 11 report the message as consumed.
        true
    }

    /**
     * Both observers are added in onViewCreated and removed in onDestroyView, so they act only
     * while a view exists.
     */
    val testModeObserver = Observer { obs, _ -> onTestModeChanged(obs) }
    /**
     * Any change to the model rebinds every item section and replaces the sectioned adapter.
     */
    val statusObserver = Observer { obs, _ -> bindModel(obs as NetworkStatusModel) }

    private fun displayToast(text: String, layoutId: Int) {
        val activity = activity
        val toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
        // The inflated layout must hold a TextView with id android.R.id.message. It replaces the
        // toast's default view so the chosen layout styles the text.
        val toastView = LayoutInflater.from(activity).inflate(layoutId, null)
        toastView.findViewById<TextView>(android.R.id.message).text = text
        toast.view = toastView
        toast.show()
    }

    private fun navigateBack(@Suppress("UNUSED_PARAMETER") view: View) {
        activity.fragmentManager.popBackStack()
    }

    private fun onCloseClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Finishing makes isFinishing true, so onDestroyView then tears down the shared model too.
        activity.finish()
    }

    private fun onTestModeChanged(observable: Observable) {
        // The cast relies on testModeObserver being added only to the model's NetworkTestState.
        val testState = observable as NetworkTestState
        // Skipped when the network has no test mode and no adapter was built.
        testModeAdapter?.also {
            // The Boolean says the controls are locked. It is true while the test mode is being
            // switched or when it cannot be switched.
            it.state = testState.testModeInfo to (testState.switching || !testState.enabled)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Runs on the main-thread executor once the adapter start future completes. It rebuilds the
     * status rows and recomputes which item sections are enabled. For example, a failed start adds
     * a severity-3 row, so all three item adapters become disabled.
     */
    private fun updateStatus(networkInfo: NetworkInfo) {
        val items = buildStatusItems(networkInfo)
        statusItemsAdapter.items = items
        statusItemsAdapter.notifyDataSetChanged()
        val hasNoFailures = hasNoErrors(items)

        instancesAdapter.enabled = hasNoFailures
        instancesAdapter.notifyDataSetChanged()

        // Programmatic items need bidding support on top of a passing status, and custom items
        // need a custom integration.
        programmaticAdapter.enabled =
            hasNoFailures && networkInfo.biddingSupported
        programmaticAdapter.notifyDataSetChanged()

        customAdapter.enabled = hasNoFailures && networkInfo.customIntegration
        customAdapter.notifyDataSetChanged()
    }

    // Each item: check category, title, icon, severity
    fun buildStatusItems(networkInfo: NetworkInfo): ArrayList<StatusItem> {
        // Capacity 6 matches the most rows added: configuration, SDK, credentials, activities,
        // permissions and adapter start. A custom integration skips credentials and adapter start,
        // giving 4.
        val items = ArrayList<StatusItem>(6)

        // A configured network gets severity 1. Otherwise a missing mediation config picks the
        // network-specific text, and any other case gets the severity-3 failure row.
        items += if (networkInfo.configured) {
            StatusItem(
                3,
                R.string.fb_ts_network_configuration_ok,
                R.drawable.fb_ic_configured_success,
                1
            )
        } else if (networkInfo.mediationConfigMissing) {
            // This three-argument form carries a text chosen by network: the AdMob text for
            // Network.ADMOB and the GAM text for any other network.
            StatusItem(
                R.string.fb_ts_network_configuration_failed,
                R.drawable.fb_ic_configured_failure,
                if (networkInfo.network == Network.ADMOB) R.string.fb_ts_mediation_network_status_only_admob_missing_configuration
                else R.string.fb_ts_mediation_network_status_only_gam_missing_configuration
            )
        } else {
            StatusItem(
                3,
                R.string.fb_ts_network_configuration_failed,
                R.drawable.fb_ic_configured_failure,
                3
            )
        }

        items += if (networkInfo.sdkIntegrated) {
            // A version of "?" turns subtitleOverride off in both branches below.
            val versionString = networkInfo.getVersion()
            // When getConsentState() returns TRUE, the row is a severity-3 failure whose child
            // text fills the below-minimum-version string with the reported and minimum versions.
            // Otherwise the version itself is the child text at severity 1.
            if (networkInfo.getConsentState() == ConsentState.TRUE) {
                StatusItem(
                    5,
                    R.string.fb_ts_network_sdk_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3,
                    subtitleOverride = versionString != "?",
                    childText = resources.getString(
                        R.string.fb_ts_mediation_network_status_below_minimum_version,
                        versionString,
                        networkInfo.minimumVersion
                    )
                )
            } else {
                StatusItem(
                    5,
                    R.string.fb_ts_network_sdk_integrated,
                    R.drawable.fb_ic_sdk_integrated_success,
                    1,
                    subtitleOverride = versionString != "?",
                    childText = versionString
                )
            }
        } else {
            val disabledReason = networkInfo.disabledReason
            // Both branches for a non-integrated SDK are severity-3 failures. A known reason
            // becomes the child text, and any other reason maps to the generic not-specified text.
            if (disabledReason != null) {
                val disabledReasonText = when (disabledReason) {
                    AdapterDisabledReason.CLEAR_TEXT_PERMITTED_IS_FALSE ->
                        getString(R.string.fb_ts_mediation_network_status_clear_text_traffic_permitted_false)
                    AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET ->
                        getString(R.string.fb_ts_mediation_network_status_minimum_os_requirements_not_met)
                    else ->
                        getString(R.string.fb_ts_mediation_network_status_reason_not_specified)
                }
                StatusItem(
                    5,
                    R.string.fb_ts_network_sdk_not_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3,
                    subtitleOverride = true,
                    childText = disabledReasonText
                )
            } else {
                StatusItem(
                    5,
                    R.string.fb_ts_network_sdk_not_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3,
                )
            }
        }

        // Credentials are checked only for networks without a custom integration.
        if (!networkInfo.customIntegration) {
            items += if (networkInfo.hasCredentials) {
                // Joins the credentials with a comma and newline, so ["key", "id"] becomes
                // "key,\nid". An empty result switches subtitleOverride off.
                val text = buildString {
                    for (s in networkInfo.credentials) {
                        if (isNotEmpty()) {
                            append(",\n")
                        }

                        append(s)
                    }
                }
                StatusItem(
                    4,
                    R.string.fb_ts_network_credentials_found,
                    R.drawable.fb_ic_credentials_success,
                    1,
                    subtitleOverride = text.isNotEmpty(),
                    childText = text
                )
            } else {
                StatusItem(
                    4,
                    R.string.fb_ts_network_credentials_not_found,
                    R.drawable.fb_ic_credentials_failure,
                    3,
                )
            }
        }

        // Any missing activity makes this row a severity-3 failure.
        items += if (networkInfo.missingActivities.isEmpty()) {
            StatusItem(
                2,
                R.string.fb_ts_network_all_activities_present,
                R.drawable.fb_ic_activities_success,
                1
            )
        } else {
            StatusItem(
                2,
                R.string.fb_ts_network_missing_activities,
                R.drawable.fb_ic_activities_failure,
                3
            )
        }

        // Missing permissions rate severity 2, which hasNoErrors does not count, so they never
        // disable the item sections.
        items += if (!networkInfo.hasMissingPermissions()) {
            StatusItem(
                1,
                R.string.fb_ts_network_all_permissions_present,
                R.drawable.fb_ic_permissions_success,
                1
            )
        } else {
            StatusItem(
                1,
                R.string.fb_ts_network_missing_permissions,
                R.drawable.fb_ic_permissions_failure,
                2
            )
        }

        if (!networkInfo.customIntegration) {
            // The adapter-start row is skipped for custom integrations. isDone is checked first so
            // that get() below cannot block.
            items += if (networkInfo.adapterStartFuture.isDone) {
                try {
                    if (networkInfo.adapterStartFuture.get()) {
                        StatusItem(
                            6,
                            R.string.fb_ts_network_adapter_started,
                            R.drawable.fb_ic_network_started,
                            1
                        )
                    } else {
                        StatusItem(
                            6,
                            R.string.fb_ts_network_adapter_failed_to_start,
                            R.drawable.fb_ic_network_failed_to_start,
                            3
                        )
                    }
                } catch (e: Exception) {
                    // get() wraps a start failure. An AdapterException cause supplies its reason
                    // description, otherwise the exception message is used, and a null message
                    // becomes an empty child text.
                    var errorDetail: String? = e.message

                    val cause = e.cause
                    if (cause is AdapterException) {
                        errorDetail = cause.reason.description
                    }

                    StatusItem(
                        6,
                        R.string.fb_ts_network_adapter_failed_to_start,
                        R.drawable.fb_ic_network_failed_to_start,
                        3,
                        subtitleOverride = true,
                        childText = errorDetail ?: ""
                    )
                }
            } else {
                // A start still in progress rates severity 1, so it does not block the item
                // sections. setupViews adds a listener that refreshes the rows when the start
                // finishes.
                StatusItem(
                    6,
                    R.string.fb_ts_network_adapter_not_started_yet,
                    R.drawable.fb_ic_network_started,
                    1
                )
            }
        }

        return items
    }

    /**
     * Only inflates the layout, and views and data are wired in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fb_fragment_network_status, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // Observers come off every time the view goes, because the model can outlive this view in
        // NetworkStatusModel.models.
        statusModel!!.deleteObserver(statusObserver)
        statusModel!!.testState.deleteObserver(testModeObserver)

        // Only a removed fragment or a finishing activity tears down the shared model. Otherwise
        // it stays cached, and the next onViewCreated reuses it through getOrPut.
        if (isRemoving || activity.isFinishing) {
            // Disables the toggle of each toggle-type item state in the instance and programmatic
            // adapters before the model is dropped.
            instancesAdapter.itemStates.values.forEach {
                if (it is ToggleInstanceItem) {
                    it.toggle.isEnabled = false
                }
            }
            programmaticAdapter.itemStates.values.forEach {
                if (it is ToggleInstanceItem) {
                    it.toggle.isEnabled = false
                }
            }
            val model = statusModel!!
            // Dropping the map entry makes the next view build a fresh model. Receivers 33 to 35
            // match those registered in onViewCreated, and 8 is removed from the test state's
            // callback.
            NetworkStatusModel.models.remove(model.networkName)
            EventBus.unregisterReceiver(33, model.eventCallback)
            EventBus.unregisterReceiver(34, model.eventCallback)
            EventBus.unregisterReceiver(35, model.eventCallback)
            EventBus.unregisterReceiver(8, model.testState.eventCallback)
            val controller = model.controller
            // The placements listener is removed only when the container holds an application
            // context.
            if (PlacementManagerHolder.container.contextReference.applicationContext != null) {
                PlacementManagerHolder.placementsHandler.removePlacementsListener(controller.placementsListener)
            }
            // After this, any later !! read of statusModel in this fragment throws.
            statusModel = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Toast messages are received only while the fragment is started, and onStop removes the
        // same three ids.
        EventBus.registerReceiver(9, messageCallback)
        EventBus.registerReceiver(10, messageCallback)
        EventBus.registerReceiver(11, messageCallback)
    }

    override fun onStop() {
        EventBus.unregisterReceiver(9, messageCallback)
        EventBus.unregisterReceiver(10, messageCallback)
        EventBus.unregisterReceiver(11, messageCallback)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.TestSuite_Network_BackImageButton).setOnClickListener { navigateBack(it) }
        view.findViewById<View>(R.id.TestSuite_Network_CloseImageButton).setOnClickListener { onCloseClicked(it) }
        listView = view.findViewById(R.id.TestSuite_Network_StatusInfoList)

        // The arguments must carry NETWORK_NAME, since a missing value fails on assignment to this
        // non-null String.
        val networkName: String = arguments.getString("NETWORK_NAME")

        // getOrPut builds the model only on the first view for this name. The EventBus receivers
        // inside are therefore registered once per model and undone by onDestroyView.
        statusModel = NetworkStatusModel.models.getOrPut(networkName) {
            NetworkStatusModel().apply {
                // Throws IllegalArgumentException when the repository has no status for the name
                // or the pool has no adapter for its network.
                val networkInfo = PlacementManagerHolder.adapterStatusRepository.forName(networkName)
                    ?: throw IllegalArgumentException("Unable to obtain network status for $networkName")
                val adapter: NetworkAdapter =
                    PlacementManagerHolder.adapterPool.getAdapter(networkInfo.network.canonicalName, false)
                        ?: throw IllegalArgumentException("Unable to get an adapter for ${networkInfo.network.canonicalName}")
                controller = TestSuiteNetworkController(
                    adapter,
                    PlacementManagerHolder.configurationStore.sdkConfiguration
                )
                this.networkName = networkName
                testState = NetworkTestState(
                    controller,
                    PlacementManagerHolder.adapterStatusRepository.forName(networkName)
                )
                EventBus.registerReceiver(33, eventCallback)
                EventBus.registerReceiver(34, eventCallback)
                EventBus.registerReceiver(35, eventCallback)
            }
        }

        // setupViews must run after statusModel is set, because it reads the test state. It must
        // also run before bindModel, which uses the adapters it creates.
        setupViews(view)
        bindModel(statusModel!!)

        // Seeds the test-mode row now, since testModeObserver reports only later changes.
        val testState = statusModel!!.testState
        testModeAdapter?.also {
            it.state = testState.testModeInfo to (testState.switching || !testState.enabled)
            it.notifyDataSetChanged()
        }

        statusModel!!.addObserver(statusObserver)
        statusModel!!.testState.addObserver(testModeObserver)
        listView.adapter = sectionedAdapter

        // The screen-shown event is sent only when the repository has status for the name.
        PlacementManagerHolder.adapterStatusRepository.forName(networkName)?.apply {
            PlacementManagerHolder.container.mediationEventReporter.sendTestSuiteNetworkScreenShown(
                this.network.canonicalName
            )
        }
    }

    /**
     * Resets each item adapter's items and itemStates, then lists sections in fixed order: status,
     * test mode if built, then custom, instances and programmatic when non-empty. A network
     * without test mode and with only instances gives [status, instances].
     */
    fun bindModel(model: NetworkStatusModel) {
        customAdapter.apply {
            items = model.custom
            itemStates = HashMap()
            notifyDataSetChanged()
        }
        instancesAdapter.apply {
            items = model.instances
            itemStates = HashMap()
            notifyDataSetChanged()
        }
        programmaticAdapter.apply {
            items = model.programmatic
            itemStates = HashMap()
            notifyDataSetChanged()
        }

        val sections = mutableListOf<Adapter>(statusSection)
        if (testModeAdapter != null) {
            sections += testModeSection
        }
        if (customAdapter.items.isNotEmpty()) {
            sections += customSection
        }
        if (instancesAdapter.items.isNotEmpty()) {
            sections += instancesSection
        }
        if (programmaticAdapter.items.isNotEmpty()) {
            sections += programmaticSection
        }
        sectionedAdapter = CompositeAdapter().apply {
            setSections(sections)
        }
        listView.adapter = sectionedAdapter
    }

    /**
     * Builds a non-selectable fixed row whose layout root must be a TextView for the cast below.
     * Inflating against listView without attaching gives the row list layout params.
     */
    fun createHeaderItem(
        layoutInflater: LayoutInflater, data: String, layoutId: Int, text: String
    ): ListView.FixedViewInfo {
        val headerItem = listView.FixedViewInfo()
        headerItem.data = data
        headerItem.isSelectable = false
        headerItem.view = layoutInflater.inflate(layoutId, listView, false)
        (headerItem.view as TextView).text = text
        return headerItem
    }

    /**
     * Creates every adapter and section from the repository's NetworkInfo, and needs statusModel
     * set when the network has a test mode. It leaves sectionedAdapter holding only the status
     * section until bindModel replaces it.
     */
    fun setupViews(view: View) {
        val layoutInflater = LayoutInflater.from(view.context)
        val mediationHeaderText =
            getString(R.string.fb_ts_network_integration_status_header)
        val statusHeaderItem = createHeaderItem(
            layoutInflater,
            data = "Status",
            layoutId = R.layout.fb_row_section_header,
            text = mediationHeaderText
        )
        val statusHeader: MutableList<ListView.FixedViewInfo> = mutableListOf(statusHeaderItem)

        // The !! throws when the repository has no status for the argument's name.
        val networkInfo =
            PlacementManagerHolder.adapterStatusRepository.forName(arguments.getString("NETWORK_NAME"))!!

        view.findViewById<TextView>(R.id.TestSuite_Network_TitleLabel).text =
            networkInfo.displayName

        // The enabled flags below follow the same rules as updateStatus, computed from this first
        // status build.
        val status = buildStatusItems(networkInfo)
        val hasNoFailures = hasNoErrors(status)
        statusItemsAdapter = StatusItemsAdapter(layoutInflater, status)
        statusSection = AdapterSection(statusHeader, statusItemsAdapter)

        if (networkInfo.hasTestMode) {
            val stateModel = statusModel!!.testState
            // The toggle calls the test state's toggleTestMode, and stateModel.enabled is passed
            // as the initial flag.
            testModeAdapter = TestModeAdapter(
                layoutInflater,
                stateModel::toggleTestMode,
                stateModel.enabled
            )

            val testModeHeaderText =
                getString(R.string.fb_ts_network_test_mode_header)
            val testModeHeaderItem = createHeaderItem(
                layoutInflater,
                data = "Test Mode",
                layoutId = R.layout.fb_row_section_header,
                text = testModeHeaderText
            )
            val testModeHeader: MutableList<ListView.FixedViewInfo> = mutableListOf(testModeHeaderItem)

            testModeSection =
                AdapterSection(testModeHeader, testModeAdapter!!)
        }

        instancesAdapter = ItemsAdapter(layoutInflater)
        instancesAdapter.enabled = hasNoFailures
        instancesAdapter.notifyDataSetChanged()
        val instancesHeaderText: String
        val instancesLayoutInflater = LayoutInflater.from(activity)
        instancesHeaderText = getString(
            R.string.fb_ts_network_mediation_placements_header,
            getString(networkInfo.networkNameRes)
        )
        val instancesHeaderItem = createHeaderItem(
            instancesLayoutInflater,
            data = "Network Instances",
            layoutId = R.layout.fb_row_section_header,
            text = instancesHeaderText
        )
        val instancesHeader: MutableList<ListView.FixedViewInfo> = mutableListOf(instancesHeaderItem)
        instancesSection =
            AdapterSection(instancesHeader, instancesAdapter)

        programmaticAdapter = ItemsAdapter(layoutInflater)
        programmaticAdapter.enabled = hasNoFailures && networkInfo.biddingSupported
        programmaticAdapter.notifyDataSetChanged()
        val programmaticHeaderText: String
        val networkBiddingNotSupportedText: String
        val programmaticLayoutInflater = LayoutInflater.from(activity)
        programmaticHeaderText = getString(
            R.string.fb_ts_network_bidding_placements_header,
            getString(networkInfo.networkNameRes)
        )
        val programmaticHeaderItem = createHeaderItem(
            programmaticLayoutInflater,
            data = "Programmatic Network Instances",
            layoutId = R.layout.fb_row_section_header,
            text = programmaticHeaderText
        )
        val programmaticHeader: MutableList<ListView.FixedViewInfo> = mutableListOf(programmaticHeaderItem)
        val programmaticFooter: MutableList<ListView.FixedViewInfo>
        // Only networks without bidding support get a footer, built like a header but from the
        // footer layout.
        if (!networkInfo.biddingSupported) {
            networkBiddingNotSupportedText = getString(
                R.string.fb_ts_network_biding_not_supported
            )
            val networkBiddingNotSupported = createHeaderItem(
                programmaticLayoutInflater,
                data = "Bidding is not supported yet on this version of FairBid",
                layoutId = R.layout.fb_row_section_footer,
                text = networkBiddingNotSupportedText
            )
            programmaticFooter = mutableListOf(networkBiddingNotSupported)
        } else {
            programmaticFooter = mutableListOf()
        }
        programmaticSection =
            AdapterSection(programmaticHeader, programmaticFooter, programmaticAdapter)

        customAdapter = ItemsAdapter(layoutInflater)
        customAdapter.enabled = hasNoFailures && networkInfo.customIntegration
        customAdapter.notifyDataSetChanged()
        val customIntegrationHeaderText: String
        val customIntegrationLayoutInflater = LayoutInflater.from(activity)
        customIntegrationHeaderText = getString(
            R.string.fb_ts_network_non_traditional_placements_header,
            getString(networkInfo.networkNameRes)
        )
        val customIntegrationHeaderItem = createHeaderItem(
            customIntegrationLayoutInflater,
            data = "Custom Integration Instances",
            layoutId = R.layout.fb_row_section_header,
            text = customIntegrationHeaderText
        )
        val customIntegrationHeader: MutableList<ListView.FixedViewInfo> = mutableListOf(customIntegrationHeaderItem)
        customSection =
            AdapterSection(customIntegrationHeader, customAdapter)

        // Refreshes the rows on the main-thread executor once the start future completes. This is
        // skipped when a check already failed or the start has already finished.
        if (hasNoFailures && !networkInfo.adapterStartFuture.isDone) {
            networkInfo.adapterStartFuture.addListener(
                { updateStatus(networkInfo) },
                PlacementManagerHolder.mainThreadExecutor
            )
        }
        sectionedAdapter = CompositeAdapter().apply {
            setSections(Collections.singletonList(statusSection))
        }
    }

    /**
     * hasNoErrors returns true for an empty list. Any severity other than 3, including 2, counts
     * as passing.
     */
    companion object {
        const val NO_AD_AVAILABLE_MESSAGE = "No ad available"

        // Severity 3 marks a failed check
        @JvmStatic
        fun hasNoErrors(items: ArrayList<StatusItem>): Boolean =
            items.all { it.severity != 3 }
    }
}
