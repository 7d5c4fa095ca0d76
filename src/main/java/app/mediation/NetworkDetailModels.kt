package app.mediation

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Observable
import java.util.Observer

typealias PlacementMetadata = TestSuiteNetworkController.PlacementMetadata

/**
 * A network's detail screen's model, kept by network name in [models] while the screen lives: the network's
 * instances by kind, as its controller posts them (bus 33 waterfall, 34 bidding, 35 custom), and its test mode.
 */
class NetworkStatusModel : Observable() {
    lateinit var controller: TestSuiteNetworkController
    lateinit var networkName: String
    lateinit var testState: NetworkTestState
    var instances: List<PlacementMetadata> = emptyList()
    var programmatic: List<PlacementMetadata> = emptyList()
    var custom: List<PlacementMetadata> = emptyList()

    /**
     * Every bus message reaches every model, and only the model whose networkName matches takes
     * it. A null list becomes empty. Observers are notified for any message kind on a match.
     */
    val eventCallback = Handler.Callback { message ->
        @Suppress("UNCHECKED_CAST")
        val update = message.obj as Pair<String, List<PlacementMetadata>?>
        val (network, placements) = update
        if (network == networkName) {
            when (message.what) {
                33 -> instances = placements.orEmpty()
                34 -> programmatic = placements.orEmpty()
                35 -> custom = placements.orEmpty()
            }
            setChanged()
            notifyObservers()
        }
        // Returning false leaves the message for the other callbacks.
        false
    }

    companion object {
        /**
         * Keyed by network name. ItemsAdapter finds an instance's controller here through the
         * adapter's canonical name.
         */
        val models: MutableMap<String, NetworkStatusModel> = HashMap()
    }
}

/**
 * A network's test mode on its detail screen: what the adapter says of it (bus 8), whether a switch is under way and
 * whether the network can be switched at all.
 */
class NetworkTestState(private val controller: TestSuiteNetworkController, networkInfo: NetworkInfo?) : Observable() {
    /**
     * This starts from the controller's current info and is replaced by each bus 8 message, which
     * may be null.
     */
    var testModeInfo: Pair<String?, Boolean>? = controller.testModeInfo
        private set
    var switching = false
        private set
    /**
     * This is computed once, at construction, so a later start of the adapter does not change it.
     */
    val enabled: Boolean = networkInfo?.hasTestMode == true && controller.adapter.isInitialized

    /**
     * Each bus 8 message replaces the info and ends any switch under way.
     */
    val eventCallback = Handler.Callback { message ->
        @Suppress("UNCHECKED_CAST")
        testModeInfo = message.obj as Pair<String?, Boolean>?
        switching = false
        setChanged()
        notifyObservers()
        false
    }

    init {
        EventBus.registerReceiver(8, eventCallback)
    }

    /** Switches the network's test mode over; the adapter's new state comes back on bus 8. */
    fun toggleTestMode() {
        // Observers see the switch begin before the adapter is asked, so they can show it in
        // progress.
        switching = true
        setChanged()
        notifyObservers()
        // With no info yet, or test mode off, this turns test mode on. Only a known true turns it
        // off.
        controller.adapter.setTestMode(testModeInfo?.second != true)
        controller.notifyTestMode()
    }
}

/**
 * The instances of one network on its detail screen, each fetched and shown from its row; [itemStates] holds each
 * instance's row state while the screen lives.
 */
class ItemsAdapter(inflater: LayoutInflater) : BaseListAdapter(inflater) {
    var items: List<PlacementMetadata> = emptyList()
    var enabled: Boolean = true
    /**
     * Keyed by instance, so a row keeps its handler and load state when its view is recycled.
     */
    var itemStates: HashMap<PlacementMetadata, ToggleInstanceItem> = HashMap()

    override fun getCount(): Int = items.size

    override fun getItemAt(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * No row is clickable as a whole; only its button acts.
     */
    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_toggle, parent, false)

    override fun bindView(view: View, item: Any?) {
        val placementData = item as PlacementMetadata
        // The first bind of an instance makes its handler: a BannerAdController for a banner, a
        // PlacementAdHandler otherwise.
        val row = itemStates.getOrPut(placementData) {
            // first() throws when no model's adapter has this instance's network name, so that
            // network's model must be in models.
            val controller = NetworkStatusModel.models.values.first { it.controller.adapter.canonicalName == placementData.networkName }.controller
            ToggleInstanceItem(
                if (placementData.type == Constants.AdType.BANNER) BannerAdController(placementData, controller)
                else PlacementAdHandler(placementData, controller)
            )
        }
        row.bind(view, enabled)
    }
}

/** One instance's row on a network's detail screen: fetches, shows (or destroys) it and tells how that went. */
class ToggleInstanceItem(val handler: InstanceAdHandler) : Observer {
    lateinit var toggle: Button
    private lateinit var statusText: TextView
    private lateinit var bannerContainer: ViewGroup
    private var enabled = true

    init {
        // The item observes its handler for life, so load and show changes redraw whichever view
        // it was last bound to.
        handler.addObserver(this)
    }

    fun bind(view: View, enabled: Boolean) {
        this.enabled = enabled
        view.findViewById<TextView>(R.id.text_first_line).text = handler.placementData.instanceId
        statusText = view.findViewById(R.id.text_second_line)
        bannerContainer = view.findViewById(R.id.banner_container)
        toggle = view.findViewById(R.id.toggle_button)
        // Each bind replaces the views and the click listener, so the item follows the view that
        // shows it now.
        toggle.setOnClickListener { onToggle() }
        update(handler, null)
    }

    private fun onToggle() {
        when (handler) {
            is BannerAdController ->
                if (handler.bannerWrapper != null) handler.destroyBanner(true) else handler.loadBanner(bannerContainer)
            is PlacementAdHandler -> if (handler.filled) handler.listenForDisplay() else handler.load()
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        val banner = handler as? BannerAdController
        val shown = banner?.bannerWrapper != null
        toggle.setText(
            when {
                banner != null -> if (shown) R.string.fb_ts_instance_destroy else R.string.fb_ts_instance_show
                handler.filled -> R.string.fb_ts_instance_show
                else -> R.string.fb_ts_instance_request
            }
        )
        // The button is off while loading, or when the list is disabled.
        toggle.isEnabled = enabled && !handler.loading
        // A null status prints as empty, e.g. "INTERSTITIAL - ".
        statusText.text = "${handler.placementData.type} - ${if (handler.loading) "LOADING" else handler.status ?: ""}"
        bannerContainer.visibility = if (shown) View.VISIBLE else View.GONE
    }
}
