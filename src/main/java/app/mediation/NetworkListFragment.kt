/*
 * Shows the test suite's list of mediation networks, with one status line per network, and opens a
 * detail screen when a network is tapped. onViewCreated builds the list and creates the row
 * adapter. onStart registers that adapter, a Handler.Callback, on the event bus under id 1 and
 * asks the adapter status to publish its current state; onStop unregisters it. The adapter
 * replaces its whole network list from each message it handles. Rows check each network's start
 * future without blocking, and a row whose future is still unfinished redraws the list once the
 * future completes.
 */
package app.mediation

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Collections

class NetworkListFragment : Fragment() {
    /**
     * Set in onViewCreated, which the framework runs before onStart, so onStart and onStop can
     * rely on it.
     */
    lateinit var adapter: NetworkListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fb_fragment_networks_list, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The adapter is registered before the current state is requested, so it is already
        // listening when that state is published.
        EventBus.registerReceiver(1, adapter)
        PlacementManagerHolder.instance.adapterStatus().publishCurrentState()
    }

    override fun onStop() {
        // Unregistered before super.onStop, the reverse of onStart's order, so the stopped
        // fragment's adapter takes no more updates.
        EventBus.unregisterReceiver(1, adapter)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<ListView>(R.id.TestSuite_NetworkList)

        val inflater = LayoutInflater.from(view.context)
        // Creates the adapter that onStart registers; it holds an empty network list until the
        // first message arrives.
        adapter = NetworkListAdapter(inflater)

        // The footer shows fixed text and is marked not selectable, so the list does not treat it
        // as a clickable row.
        val footerView = listView.FixedViewInfo().also {
            it.view = (
                inflater.inflate(R.layout.fb_row_section_footer, listView, false) as TextView
            ).apply {
                setText(R.string.fb_ts_mediation_network_list_footer)
            }
            it.isSelectable = false
        }

        // No headers and one footer, so positions 0 to count-1 are networks; with 3 networks, the
        // footer sits at position 3.
        listView.adapter = HeaderViewListAdapter(ArrayList(), ArrayList(setOf(footerView)), adapter)
        listView.onItemClickListener = AdapterView.OnItemClickListener(::onNetworkClicked)

        MediationAnalysisUtils.configureView(
            view = view, enableTestSuiteButton = false
        )
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener(::onCloseClicked)
        view.findViewById<View>(R.id.back).setOnClickListener(::onBackClicked)

        val eventReporter = PlacementManagerHolder.instance.mediationEventReporter()
        // Reports that the mediation screen was shown each time this view is created.
        val event = eventReporter.eventFactory.create(AnalyticsEventType.TEST_SUITE_MEDIATION_SCREEN_SHOWN)
        AnalyticsEventSender.send(eventReporter.eventSender, event, "event", event, false)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClicked(view: View) {
        // Close finishes the whole activity, not just this fragment.
        activity.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNetworkClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The tapped network's name is handed to the detail fragment under the NETWORK_NAME key.
        val networkItem = parent.getItemAtPosition(position) as NetworkInfo
        val transaction = fragmentManager.beginTransaction()
        val fragment = NetworkDetailFragment()
        fragment.arguments = Bundle().apply { putString("NETWORK_NAME", networkItem.name) }
        // Added to the back stack, so going back returns to this list.
        transaction.replace(R.id.fragment_frame, fragment).addToBackStack(null).commit()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBackClicked(view: View) {
        // Pops the most recent back stack entry instead of finishing the activity.
        fragmentManager.popBackStack()
    }

    class NetworkListAdapter(inflater: LayoutInflater) : BaseListAdapter(inflater), Handler.Callback {
        /**
         * Replaced as a whole by handleMessage; it stays empty until the first message arrives.
         */
        var networks: List<NetworkInfo> = Collections.emptyList()

        override fun getItemAt(i: Int): Any = networks[i]

        override fun getItemId(i: Int): Long = i.toLong()

        override fun getCount(): Int = networks.size

        override fun createView(inflater: LayoutInflater, i: Int, container: ViewGroup?): View {
            return inflater.inflate(R.layout.fb_row_info_two_lines, container, false)
        }

        override fun bindView(view: View, o: Any?) {
            val networkInfo = o as NetworkInfo
            bindNetworkRow(view, networkInfo)
        }

        /**
         * msg.obj must be a List; its element type is not checked here, so a wrong element fails
         * later in bindView's cast. Returning true marks the message as handled.
         */
        override fun handleMessage(msg: Message): Boolean {
            @Suppress("UNCHECKED_CAST")
            networks = msg.obj as List<NetworkInfo>
            notifyDataSetChanged()
            return true
        }

        /**
         * Used as the future listener in bindNetworkRow to redraw rows once a network's start
         * completes.
         */
        private fun refresh() {
            notifyDataSetChanged()
        }

        /**
         * Picks one of four status texts: not started (with a permissions note when needed),
         * started but missing permissions, started successfully, or a list of issues for networks
         * that are not integrated or that failed to start.
         */
        fun bindNetworkRow(view: View, network: NetworkInfo) {
            val firstLine = view.findViewById<TextView>(R.id.text_first_line)
            val secondLine = view.findViewById<TextView>(R.id.text_second_line)
            val primaryIcon = view.findViewById<ImageView>(R.id.primary_icon)
            val warningIcon = view.findViewById<ImageView>(R.id.secondary_icon)

            firstLine.text = network.name
            firstLine.contentDescription = network.name
            warningIcon.setImageResource(R.drawable.fb_ic_warning)
            primaryIcon.setImageResource(network.icon)
            // Get the future's result only after it's done, to avoid blocking the UI thread
            val future = network.future
            // Counts as a failed start only when the future is done and either yields false or
            // throws, which is logged and treated as false. Example: done with true gives false,
            // done and throwing gives true, and not done gives false.
            val isAdapterFailedToStart = if (future.isDone) {
                val result = if (future.isDone) {
                    try {
                        future.get()
                    } catch (e: Exception) {
                        Logger.debug("Error getting the result - $e")
                        false
                    }
                } else false
                result == false
            } else {
                false
            }
            // Integrated networks that did not fail to start go here; every other network falls
            // through to the issue list below.
            if (network.isIntegrated && !isAdapterFailedToStart) {
                if (!future.isDone && !network.isStarting) { // either we haven't started the adapter yet
                    // A listener then redraws the list when the future completes. One listener is
                    // added on every bind of such a row.
                    warningIcon.visibility = View.GONE
                    if (network.missingPermissions()) {
                        // Adapters that had not started, but also were missing permissions
                        val resources = view.resources
                        val notStarted = resources.getString(R.string.fb_ts_network_adapter_not_started_yet)
                        val permissionsError = resources.getString(
                            R.string.fb_ts_mediation_network_status_missing_permissions
                        )
                        // Builds two bulleted lines, and the span colours only the second one.
                        // With "A" and "B", the text is "⦿ A\n⦿ B" and the span runs from index 4
                        // to 7.
                        val text = String.format("\u29BF %s\n\u29BF %s", notStarted, permissionsError)
                        SpannableStringBuilder(text).apply {
                            setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.fb_ts_troubled)),
                                text.indexOf("\n") + 1,
                                text.length,
                                SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }.let {
                            secondLine.setTextAppearance(
                                view.context, R.style.FB_ListView_TextAppearance
                            )
                            secondLine.text = it
                        }
                    } else {
                        secondLine.setText(R.string.fb_ts_network_adapter_not_started_yet)
                        secondLine.setTextAppearance(
                            view.context, R.style.FB_ListView_TextAppearance
                        )
                    }
                    // and start refreshing the UI once it's done
                    future.addListener({ refresh() }, PlacementManagerHolder.instance.executor())
                } else if (network.missingPermissions()) {
                    // Adapters that we had started, but were also missing permissions
                    warningIcon.visibility = View.GONE
                    // Started, but missing permissions: the warning icon stays hidden and the text
                    // uses the warning style.
                    secondLine.setText(R.string.fb_ts_mediation_network_status_missing_permissions)
                    secondLine.setTextAppearance(
                        view.context, R.style.FB_ListView_TextAppearance_Warning
                    )
                } else { // Adapters we had started, and didn't have errors
                    warningIcon.visibility = View.GONE
                    // Started with no problems found: the success text in the default style.
                    secondLine.setText(R.string.fb_ts_mediation_network_status_success)
                    secondLine.setTextAppearance(
                        view.context, R.style.FB_ListView_TextAppearance
                    )
                }
            } else {
                // The warning icon is shown, and each problem found adds one line in a fixed
                // order, with a failed start always listed last.
                warningIcon.visibility = View.VISIBLE
                val resources = view.resources
                val issues = ArrayList<String>()

                if (!network.hasSdk) {
                    issues.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_sdk))
                }
                if (!network.hasDashboardConfig) {
                    issues.add(resources.getString(R.string.fb_ts_mediation_network_status_no_dashboard_config))
                }
                if (!network.hasCredentials) {
                    issues.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_credentials))
                }
                // A non-empty activities list is reported as missing activities.
                if (network.activities.isNotEmpty()) {
                    issues.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_activities))
                }
                if (network.missingPermissions()) {
                    issues.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_permissions))
                }

                // A versionState equal to ConsentState.TRUE is reported as below the minimum
                // version, with the current and minimum versions in the text.
                if (network.versionState() == ConsentState.TRUE) {
                    issues.add(
                        resources.getString(
                            R.string.fb_ts_mediation_network_status_below_minimum_version,
                            network.currentVersion(),
                            network.minimumVersion
                        )
                    )
                }

                if (isAdapterFailedToStart) {
                    issues.add(resources.getString(R.string.fb_ts_network_adapter_failed_to_start))
                }

                // With more than one issue, every line gets a ⦿ bullet, the first through the
                // prefix below. Example: [A, B] gives "⦿ A\n⦿ B", [A] gives "A", and no issues
                // leaves the line empty.
                val separator = if (issues.size > 1) "\n⦿ " else "\n"
                val issueList = TextUtils.join(separator, issues)
                secondLine.text = if (issues.size > 1) "⦿ $issueList" else issueList
                secondLine.setTextAppearance(view.context, R.style.FB_ListView_TextAppearance_Error)
            }
        }
    }
}
