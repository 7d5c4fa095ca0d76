package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import org.json.JSONObject
import java.util.Locale

/**
 * One ad unit of a placement: its network instances, its settings (which fall back to the SDK's
 * values for the ad type), its capping rules, its auction URL, the order of its fallbacks and
 * whether only its first request may be shown.
 */
data class AdUnitInfo(
    val id: Int,
    val name: String,
    val networks: List<NetworkModel>,
    val config: JsonConfigMap,
    val cappingRules: List<CappingRule>,
    val auctionUrl: String,
    val fallbackMode: FallbackOrder,
    val firstRequestOnly: Boolean = false
) {
    /**
     * networkModels, settings and options only rename constructor values; settings and options are
     * the same config object.
     */
    val networkModels: List<NetworkModel>
        get() = networks

    val settings: JsonConfigMap
        get() = config

    val options: JsonConfigMap
        get() = config

    /** The id events report the ad unit by. */
    val source: Int
        get() = id

    /** Whether the ad unit's configuration turns auto-requesting on or off ("auto_requesting_enabled"), if it says. */
    val autoRequestingState: ConsentState
        get() = ConsentState.of(config.get<Boolean>("auto_requesting_enabled"))

    /** Which fallback a failed auction tries first. */
    enum class FallbackOrder {
        // fromJson matches these by exact name after uppercasing. Anything else becomes
        // MEDIATION_THEN_EXCHANGE, while EMPTY_AD_UNIT uses NONE.
        MEDIATION_THEN_EXCHANGE, EXCHANGE_THEN_MEDIATION, NONE, HIGHER_PRICE_FIRST
    }

    companion object {
        /**
         * The empty unit has id -1, empty name and URL, no networks or capping rules, and NONE as
         * its fallback.
         */
        @JvmField
        val EMPTY_AD_UNIT = AdUnitInfo(-1, "", emptyList(), JsonConfigMap(), emptyList(), "", FallbackOrder.NONE)

        /**
         * DEFAULT is the same instance as EMPTY_AD_UNIT, not a copy.
         */
        @JvmField
        val DEFAULT = EMPTY_AD_UNIT

        /** A network instance's fetch timeout when its entry names none ("fetch_timeout", in ms). */
        const val DEFAULT_FETCH_TIMEOUT_MS = 10_000

        /**
         * Reads an ad unit of a placement of [adType]. Its "configuration" falls back to the SDK's
         * entry for the ad type, and each network's "configuration" to that network's entry.
         */
        @JvmStatic
        fun fromJson(
            json: JSONObject,
            adType: Constants.AdType,
            sdkConfiguration: SdkConfiguration,
            networksConfiguration: NetworksConfiguration
        ): AdUnitInfo {
            // "id" is the one required field; getInt throws JSONException when it is missing or
            // not a number, and the whole ad unit fails.
            val id = json.getInt("id")
            // Keys missing from this unit's configuration are read from the SDK's configuration
            // for the ad type.
            val config = JsonConfigMap.fromJson(json.optJSONObject("configuration")).apply {
                setDefaultValueProvider(AdTypeConfigs.forAdType(adType, sdkConfiguration))
            }
            val networksJson = json.optJSONArray("networks")
            // A missing "networks" array gives length 0 and an empty list. The !! is reached only
            // when there is at least one index, so the array is there.
            val networks = (0 until (networksJson?.length() ?: 0)).map {
                networkFromJson(networksJson!!.getJSONObject(it), id, adType, networksConfiguration)
            }
            // optString gives "" when the key is absent. Locale.ENGLISH keeps the uppercasing
            // independent of the device locale, so "higher_price_first" still maps to
            // HIGHER_PRICE_FIRST.
            val fallbackMode = json.optString("fallback_mode").uppercase(Locale.ENGLISH)
            return AdUnitInfo(
                id,
                json.optString("name"),
                networks,
                config,
                CappingRule.listFromJson(json.optJSONArray("capping"), CappingRule.Kind.AD_UNIT),
                json.optString("auction_url"),
                FallbackOrder.entries.find { it.name == fallbackMode } ?: FallbackOrder.MEDIATION_THEN_EXCHANGE,
                json.optBoolean("first_request_only")
            )
        }

        private fun networkFromJson(
            json: JSONObject,
            adUnitId: Int,
            adType: Constants.AdType,
            networksConfiguration: NetworksConfiguration
        ): NetworkModel {
            // getString throws when "name" is missing, so one unnamed network fails the whole ad
            // unit.
            val name = json.getString("name")
            val networkConfiguration = networksConfiguration.forNetwork(name)
            val metadata = JsonConfigMap.fromJson(json.optJSONObject("configuration")).apply {
                // The network's entry for this ad type, keyed by the enum's name, is the fallback.
                // Without one, the network's whole configuration is used.
                setDefaultValueProvider(networkConfiguration.get<BaseJsonMap>(adType.name) ?: networkConfiguration)
            }
            // A missing or unknown "type" counts as TRADITIONAL.
            val type = when (json.optString("type")) {
                "programmatic" -> NetworkModel.PROGRAMMATIC
                "exchange" -> NetworkModel.EXCHANGE
                "non_traditional" -> NetworkModel.NON_TRADITIONAL
                else -> NetworkModel.TRADITIONAL
            }
            // Optional fields default to network_id -1, 0.0 for rate, pricing_value, budget and
            // max_cpm, and DEFAULT_FETCH_TIMEOUT_MS for fetch_timeout.
            return NetworkModel(
                name,
                json.optInt("network_id", -1),
                adType,
                type,
                adUnitId,
                json.optString("instance_id"),
                CappingRule.listFromJson(json.optJSONArray("capping"), CappingRule.Kind.NETWORK),
                com.fyber.fairbid.internal.Utils.createMapFromJsonObject(json.optJSONObject("instance_data")),
                json.optDouble("rate", 0.0),
                json.optDouble("pricing_value", 0.0),
                json.optDouble("budget", 0.0),
                json.optDouble("max_cpm", 0.0),
                metadata,
                json.optInt("fetch_timeout", DEFAULT_FETCH_TIMEOUT_MS)
            )
        }
    }
}
