package com.fyber.fairbid.sdk.mediation.data

import android.content.Context
import android.content.pm.PackageManager
import app.mediation.AdapterDisabledReason
import app.mediation.AdapterVersionCheck
import app.mediation.ConsentState
import app.mediation.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.R
import java.util.concurrent.ConcurrentHashMap

/** Each network's status as the adapter pool found it at the start, by marketing name. */
class AdapterStatusRepository {
    /**
     * A concurrent map, because puts and reads may come from different threads.
     */
    private val statuses = ConcurrentHashMap<String, AdapterStatus>()
    private val ready = SettableFuture.create<Boolean>()

    fun put(status: AdapterStatus) {
        // Statuses are keyed by marketing name, so a later status for the same name replaces the
        // earlier one.
        statuses[status.network.marketingName] = status
    }

    fun forName(marketingName: String): AdapterStatus? = statuses[marketingName]

    /** Every network's status, in no particular order. */
    fun all(): List<AdapterStatus> = statuses.values.toList()

    /** Completes once the pool has made and started the configured networks' adapters. */
    fun getReady(): SettableFuture<Boolean> = ready

    fun setReady() {
        ready.set(true)
    }

    /**
     * One network: [adapterEntries] names the SDK's adapter for it (none when the SDK has no adapter or the network's
     * SDK is missing); it is active when the config names it, primary when some ad unit has a waterfall instance of it,
     * secondary when one has a bidding instance; available unless its start failed. [adapter] is the SDK's adapter
     * for it, if it has one; [customIntegration] when the config has only custom-integration (non-traditional)
     * instances of it. The rest is what the test suite checks of its integration, read from the adapter.
     */
    class AdapterStatus(
        val network: Network,
        val adapterEntries: List<String>,
        val isActive: Boolean,
        val isPrimary: Boolean,
        val isSecondary: Boolean,
        val isAvailable: Boolean,
        private val started: SettableFuture<Boolean>?,
        private val adapter: NetworkAdapter? = null,
        val customIntegration: Boolean = false,
    ) {
        val adapterId: String
            get() = network.canonicalName

        /**
         * Returns false when there is no start future; otherwise whatever FutureUtils.getOrDefault
         * gives, with false as its default.
         */
        fun statusProvider(): StartStatus = StartStatus(started != null && FutureUtils.getOrDefault(started, false))

        val name: String
            get() = network.marketingName

        val displayName: String
            get() = network.marketingName

        /**
         * Shows a warning icon when there is no adapter.
         */
        val icon: Int
            get() = adapter?.iconResource ?: R.drawable.fb_ic_warning

        /** Completes with whether the adapter started; fails with why it did not. */
        val future: SettableFuture<Boolean> = started ?: SettableFuture.create<Boolean>().apply { set(false) }

        /**
         * This is the same future as future. Without a start future it is one already set to
         * false, so waiting on it does not hang.
         */
        val adapterStartFuture: SettableFuture<Boolean>
            get() = future

        /**
         * False when there is no adapter, as well as when the adapter's SDK is not on board.
         */
        val hasSdk: Boolean
            get() = adapter?.isOnBoard == true

        val hasDashboardConfig: Boolean
            get() = isActive

        val configured: Boolean
            get() = isActive

        /** The config lacks only the network's own app setting, which AdMob and Google Ad Manager need. */
        val mediationConfigMissing: Boolean
            get() = !isActive && (network == Network.ADMOB || network == Network.GAM)

        val disabledReason: AdapterDisabledReason?
            get() = adapter?.adapterDisabledReason

        /**
         * A disabled reason makes an SDK that is present count as not integrated.
         */
        val sdkIntegrated: Boolean
            get() = hasSdk && disabledReason == null

        val hasCredentials: Boolean
            get() = adapter?.areCredentialsAvailable() == true

        val credentials: List<String>
            get() = adapter?.credentialsInfo.orEmpty()

        val isStarting: Boolean
            get() = adapter?.isInitialized == true

        /** The network's activities the app's manifest does not declare. */
        val activities: List<String>
            get() {
                // With no adapter or no context this gives an empty list, rather than reporting
                // every activity as missing.
                val context = adapter?.contextReference?.applicationContext ?: return emptyList()
                // Compares class names as the manifest declares them. activities is null when the
                // manifest declares none, hence orEmpty.
                val declared = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                    .activities.orEmpty().map { it.name }
                // adapter is a val already found non-null above, so no second check is needed.
                return adapter.activities.orEmpty().filter { it !in declared }
            }

        val missingActivities: List<String>
            get() = activities

        fun missingPermissions(): Boolean {
            val context: Context = adapter?.contextReference?.applicationContext ?: return false
            // True when any listed permission is not granted. Without a context it reports nothing
            // missing.
            return adapter.permissions.orEmpty().any { context.checkCallingOrSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        }

        fun hasMissingPermissions(): Boolean = missingPermissions()

        /** TRUE when the integrated SDK is older than the adapter's minimum. */
        fun versionState(): ConsentState = adapter?.let { AdapterVersionCheck(it)() } ?: ConsentState.UNDEFINED

        fun getConsentState(): ConsentState = versionState()

        /**
         * Shows ? when there is no adapter or the adapter gives no version.
         */
        fun currentVersion(): String = adapter?.marketingVersionSafely ?: "?"

        fun getVersion(): String = currentVersion()

        val minimumVersion: String
            get() = adapter?.minimumSupportedVersion ?: "?"

        /** Nothing keeps the list row from showing as integrated (missing permissions only warn). */
        val isIntegrated: Boolean
            get() = hasSdk && hasDashboardConfig && hasCredentials && activities.isEmpty() && versionState() != ConsentState.TRUE

        /**
         * An adapter that does not bid, or bids on no ad type, shows as not supporting bidding.
         */
        val biddingSupported: Boolean
            get() = (adapter as? ProgrammaticNetworkAdapter)?.allProgrammaticAdTypeCapabilities?.isNotEmpty() == true

        val hasTestMode: Boolean
            get() = adapter?.hasTestMode() == true

        /** The network's name as the detail screen's section headers show it. */
        val networkNameRes: Int
            get() = when (network) {
                // An exhaustive when with no else, so adding a Network constant fails compilation
                // until it gets a name here.
                Network.ADCOLONY -> R.string.fb_ts_network_name_adcolony
                Network.ADMOB -> R.string.fb_ts_network_name_admob
                Network.AMAZON -> R.string.fb_ts_network_name_amazon
                Network.APPLOVIN -> R.string.fb_ts_network_name_applovin
                Network.CHARTBOOST -> R.string.fb_ts_network_name_chartboost
                Network.FYBERMARKETPLACE -> R.string.fb_ts_network_name_fyber_marketplace
                Network.GAM -> R.string.fb_ts_network_name_gam
                Network.HYPRMX -> R.string.fb_ts_network_name_hyprmx
                Network.INMOBI -> R.string.fb_ts_network_name_inmobi
                Network.IRONSOURCE -> R.string.fb_ts_network_name_ironsource
                Network.META -> R.string.fb_ts_network_name_meta
                Network.MINTEGRAL -> R.string.fb_ts_network_name_mintegral
                Network.MYTARGET -> R.string.fb_ts_network_name_mytarget
                Network.OGURY -> R.string.fb_ts_network_name_ogury
                Network.PANGLE -> R.string.fb_ts_network_name_pangle
                Network.UNITYADS -> R.string.fb_ts_network_name_unityads
                Network.VERVE -> R.string.fb_ts_network_name_verve
                Network.VUNGLE -> R.string.fb_ts_network_name_vungle
            }
    }

    /**
     * enabled says whether the adapter's start completed with true.
     */
    class StartStatus(val enabled: Boolean)
}
