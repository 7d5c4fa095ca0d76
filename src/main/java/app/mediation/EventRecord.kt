/*
 * Defines the analytics event model and turns an event into the JSON the event server receives.
 * EventFactory stamps each new EventRecord with the clock's time and a fixed tracking-id map.
 * Callers then fill the optional sections, each an EventSource whose ordered fields become a
 * nested JSON object. toJson drops every top-level section left null, so an event carries only the
 * sections that were set. The EventSource subclasses fix the field names of each section, and
 * EventSerializer turns the finished record into text.
 */
package app.mediation

import android.content.Context
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.session.UserSessionManager
import org.json.JSONObject

/** The kinds of analytics event the SDK sends, each with the id the server and the config's disabled_events know. */
enum class AnalyticsEvent(val id: Int) {
    /**
     * Ids are explicit, so the event_id sent never depends on declaration order; event_name comes
     * from the entry's name, so renaming an entry changes what the server receives.
     */
    SDK_START(1),
    SDK_START_FAIL(2),
    UNCAUGHT_EXCEPTION(3),
    MEDIATION_START(4),
    SNOOPY_MISSING_METADATA(5),
    FILL_DISCARDED(6),
    /**
     * getEventBasedOnFailure chooses among the PMN and FMP load entries: a TIMEOUT failure maps to
     * a load-timeout entry, any other failure to a load-error entry, and the exchange flag picks
     * FMP over PMN.
     */
    PMN_LOAD_ERROR(7),
    PMN_LATE_LOAD_ERROR(8),
    FMP_LOAD_ERROR(9),
    FMP_LATE_LOAD_ERROR(10),
    AUCTION_FALLBACK(11),
    AUCTION_REQUEST(12),
    AUCTION_RESPONSE_SUCCESS(13),
    AUCTION_RESPONSE_ERROR(14),
    AUCTION_INVALID_RESPONSE_ERROR(15),
    AUCTION_PMN_RESPONSE_FAILURE(16),
    AUCTION_FMP_RESPONSE_FAILURE(17),
    TPN_FETCH_TIMEOUT(18),
    TPN_FETCH_FILL(19),
    TPN_FETCH_NOFILL(20),
    TPN_FETCH_UNSUPPORTED_AD_TYPE(21),
    TPN_FETCH_ADAPTER_NOT_STARTED(22),
    BANNER_REFRESH_NO_FILL(23),
    BANNER_REFRESH_UI_ERROR(24),
    FILL_COOLDOWN(25),
    AD_REQUEST_FILL(26),
    AD_REQUEST_NO_FILL(27),
    AUCTION_FAILURE_MARKETPLACE_DISABLED(28),
    TPN_FETCH_ATTEMPT(29),
    TPN_FETCH_CAPPED(30),
    AUCTION_NO_FILL(31),
    AUCTION_TMN_FILL(32),
    AUCTION_TIMEOUT(33),
    AUCTION_FMP_RESPONSE_SUCCESS(34),
    AUCTION_PMN_RESPONSE_SUCCESS(35),
    PMN_LOAD_REQUEST(36),
    FMP_LOAD_REQUEST(37),
    PMN_LOAD_SUCCESS(38),
    FMP_LOAD_SUCCESS(39),
    /**
     * getPmnEventBasedOnFailure picks this entry (id 40) only for RequestFailure.TIMEOUT; for
     * example, a NO_FILL failure yields PMN_LOAD_ERROR (id 7).
     */
    PMN_LOAD_TIMEOUT(40),
    FMP_LOAD_TIMEOUT(41),
    PMN_LATE_LOAD_SUCCESS(42),
    FMP_LATE_LOAD_SUCCESS(43),
    PMN_BID_FETCH_SUCCESS(44),
    FMP_BID_FETCH_SUCCESS(45),
    SHOW_ATTEMPT(46),
    SHOW_AD_INSTANCE_ATTEMPT(47),
    SHOW_SUCCESS(48),
    BILLABLE_SHOW_SUCCESS(49),
    SHOW_FAIL_ERROR(50),
    SHOW_FAIL_TIMEOUT(51),
    AD_CLICK(52),
    AD_CLOSE(53),
    AD_COMPLETION(54),
    BANNER_REFRESH_SUCCESS(55),
    BANNER_DESTROY(56),
    BANNER_HIDE(57),
    BANNER_UNHIDE(58),
    SNOOPY_AD_METADATA(59),
    TEST_SUITE_MEDIATION_SCREEN_SHOWN(60),
    TEST_SUITE_NETWORK_SCREEN_SHOWN(61),
    TEST_SUITE_PLACEMENTS_SCREEN_SHOWN(62),
    TEST_SUITE_PLACEMENT_SCREEN_SHOWN(63),
    TEST_SUITE_REQUEST_FROM_NETWORK_SCREEN(64),
    TEST_SUITE_SHOW_FROM_NETWORK_SCREEN(65),
    TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN(66),
    TEST_SUITE_REQUEST_FROM_PLACEMENT_SCREEN(67),
    TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN(68),
    /**
     * As listed, the ids run from 1 to 69 with no gaps or repeats.
     */
    TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN(69),
}

/** One analytics event: its type, when it happened, the ids it was made with, and what it tells. */
data class EventRecord(
    val eventType: AnalyticsEvent,
    val timestamp: Long,
    val trackingIds: Map<String, Any?>,
    var requestInfo: PlacementEventData? = null,
    var networkInfo: EventSource? = null,
    var auctionData: AuctionData? = null,
    var privacyParams: Map<String, Any?>? = null,
    var installMetrics: Map<String, Any?>? = null,
    var frameworkInfo: FrameworkInfo? = null,
    var networks: List<Any>? = null,
    var sessionData: Map<String, Any?>? = null,
    var contextInfo: Map<String, Any?>? = null,
    val customParameters: MutableMap<String, Any?> = LinkedHashMap(),
) {
    /** Makes events stamped with the clock's time and the app's tracking ids. */
    class EventFactory(
        context: Context?,
        deviceStore: DeviceStore,
        private val clock: Utils.ClockHelper,
        private val trackingIds: Map<String, Any?>,
        userSessionManager: UserSessionManager,
    ) {
        /**
         * Every event from one factory holds the same trackingIds map reference, so the ids are
         * fixed when the factory is built and are not read again for each event.
         */
        fun create(type: AnalyticsEvent): EventRecord = EventRecord(type, clock.currentTimeMillis(), trackingIds)
    }

    /** The event as the event server takes it. */
    fun toJson(): JSONObject = toJsonObject(
        mapOf(
            "event_id" to eventType.id,
            "event_name" to eventType.name,
            "timestamp" to timestamp,
            "tracking" to trackingIds,
            "request" to requestInfo?.fields,
            "network" to networkInfo?.fields,
            "auction" to auctionData?.fields,
            "privacy" to privacyParams,
            "install_metrics" to installMetrics,
            "framework" to frameworkInfo?.fields,
            "networks" to networks?.map { if (it is EventSource) it.fields else it },
            "session" to sessionData,
            "context" to contextInfo,
            "custom_parameters" to customParameters,
        ).filterValues { it != null }
    )
}

/** A part of an event: named fields, in order. */
open class EventSource(vararg fields: Pair<String, Any?>) {
    /**
     * linkedMapOf builds a LinkedHashMap, so the JSON lists fields in constructor order, and
     * PlacementEventData can cast it to MutableMap. Fields with null values stay in the map; only
     * NetworkSnapshot.toEventData filters them out.
     */
    val fields: Map<String, Any?> = linkedMapOf(*fields)
}

/**
 * A section with only the ad unit id; for example, AdUnitSource(3) gives the field ad_unit_id with
 * the value 3.
 */
class AdUnitSource(source: Int) : EventSource("ad_unit_id" to source)

/**
 * Pairs in more are appended after the five fixed fields, so subclasses add their extra fields at
 * the end.
 */
open class NetworkEventInfo(
    adUnitSource: Int,
    networkName: String?,
    networkInstanceId: String?,
    networkTimeoutMs: Int?,
    adNetworkId: Int?,
    vararg more: Pair<String, Any?>,
) : EventSource(
    "ad_unit_id" to adUnitSource,
    "network_name" to networkName,
    "network_instance_id" to networkInstanceId,
    "network_timeout_ms" to networkTimeoutMs,
    "ad_network_id" to adNetworkId,
    *more,
)

/**
 * Has the NetworkEventInfo fields plus a trailing message field, which may be null.
 */
class NetworkInfoWithMessage(
    adUnitSource: Int,
    networkName: String?,
    networkInstanceId: String?,
    networkTimeoutMs: Int?,
    adNetworkId: Int?,
    message: String?,
) : NetworkEventInfo(adUnitSource, networkName, networkInstanceId, networkTimeoutMs, adNetworkId, "message" to message)

/**
 * bannerSize and refreshMode are stored through toString(), so the JSON carries their text form,
 * or null when they are absent.
 */
class PlacementEventData(
    requestId: Int?,
    sessionId: String?,
    adType: String,
    placementId: Int,
    bannerSize: Any?,
    refreshMode: Any?,
) : EventSource(
    "request_id" to requestId,
    "session_id" to sessionId,
    "ad_type" to adType,
    "placement_id" to placementId,
    "banner_size" to bannerSize?.toString(),
    "refresh_mode" to refreshMode?.toString(),
) {
    /** Whether the request was made automatically; the test suite's are made by hand. */
    var autoRequest: Boolean? = null
        set(value) {
            // Besides the backing field, the value is written into fields, so auto_request appears
            // in the JSON only once the setter has run; setting it to null still adds the key with
            // a null value.
            field = value
            (fields as MutableMap<String, Any?>)["auto_request"] = value
        }
}

/** The network instance an event of the test suite's network screen is about. */
class NetworkInstance(networkName: String, instanceId: String?) :
    EventSource("network_name" to networkName, "network_instance_id" to instanceId)

/**
 * Each of the five values may be null and is kept as a null entry.
 */
class AuctionData(network: String?, adDomain: String?, campaignId: String?, creativeId: String?, session: String?) :
    EventSource(
        "network" to network,
        "ad_domain" to adDomain,
        "campaign_id" to campaignId,
        "creative_id" to creativeId,
        "session" to session,
    )

/**
 * The framework field holds the name from FrameworkType rather than the enum name; for example,
 * UNITY gives "unity3d".
 */
class FrameworkInfo(frameworkType: FrameworkType, version: String?, pluginVersion: String) :
    EventSource("framework" to frameworkType.frameworkName, "version" to version, "plugin_version" to pluginVersion) {

    /** The app frameworks the SDK runs under, by the name the host gives. */
    enum class FrameworkType(val frameworkName: String) {
        /**
         * These lowercase names are what the host passes and what is sent.
         */
        UNITY("unity3d"), FLUTTER("flutter"), REACT_NATIVE("react-native"), CORDOVA("cordova");

        companion object {
            /**
             * Maps a host-given name to its type; for example, byName["flutter"] is FLUTTER, and
             * an unknown name gives null.
             */
            val byName: Map<String, FrameworkType> = values().associateBy { it.frameworkName }
        }
    }
}

/** The app's privacy-relevant details that go with each event. */
class PrivacyParamsFactory(private val appInfo: AppInfo) {
    /**
     * Builds a new map on each call, with exactly the two keys app_version and sdk_version.
     */
    fun create(): Map<String, Any?> = mapOf("app_version" to appInfo.appVersion, "sdk_version" to appInfo.fairBidSdkVersion)
}

/** Turns events into the JSON text sent to the event server. */
class EventSerializer {
    /**
     * JSONObject.toString gives compact text with no indentation.
     */
    fun serialize(event: EventRecord): String = event.toJson().toString()
}

/** One network as the start and crash events list it; the crash events' entries tell whether its adapter started. */
class NetworkSnapshot(
    adTypesCapabilities: List<String>,
    programmaticAdTypes: List<String>?,
    isMissing: Boolean,
    isActive: Boolean,
    isPrimary: Boolean,
    isSecondary: Boolean,
    networkName: String,
    isError: Boolean,
    cleartextPermitted: Boolean,
    version: String,
    adTransparencyMetadata: List<String>,
    adTransparencyScreenshots: List<String>,
    adapterId: String,
    enabled: Boolean,
    isInitialized: Boolean? = null,
) : EventSource(
    "ad_types" to adTypesCapabilities,
    "programmatic_ad_types" to programmaticAdTypes,
    "missing" to isMissing,
    "active" to isActive,
    "primary" to isPrimary,
    "secondary" to isSecondary,
    "network" to networkName,
    "error" to isError,
    "cleartext_permitted" to cleartextPermitted,
    "version" to version,
    "ad_transparency_metadata" to adTransparencyMetadata,
    "ad_transparency_screenshots" to adTransparencyScreenshots,
    "adapter_id" to adapterId,
    "enabled" to enabled,
    "initialized" to isInitialized,
) {
    /**
     * Drops null-valued fields, so initialized is left out whenever isInitialized keeps its null
     * default, and programmatic_ad_types is left out when it is null.
     */
    fun toEventData(): Map<String, Any?> = fields.filterValues { it != null }
}

/** The ad-transparency sections of the config in use. */
object AdTransparencyConfigs {
    /**
     * A custom getter, so each read fetches the current mediation config from
     * PlacementManagerHolder instead of keeping the first one.
     */
    val metadata get() = PlacementManagerHolder.getMediationConfig().adTransparencyConfiguration.metadata

    /**
     * Like metadata, this is read anew from the current config on every access.
     */
    val screenshots get() = PlacementManagerHolder.getMediationConfig().adTransparencyConfiguration.screenshots
}
