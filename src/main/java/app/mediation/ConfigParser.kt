/*
 * Parses the SDK's JSON configuration response into one FullConfig. The SDK-level section is built
 * first. Each network's configuration is built next, with that SDK configuration as its fallback.
 * Placements come after that, because they take both configurations as inputs, so this order must
 * be kept. The same networks array is then parsed a second time into adapter configurations, where
 * bad entries are logged and dropped. Sections are read with opt calls, so a missing key yields an
 * empty or default value instead of an error.
 */
package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.placements.Placement
import org.json.JSONException
import org.json.JSONObject

object ConfigParser {
    /**
     * Missing sections produce empty objects, empty lists, null or defaults. Only JSON errors from
     * the adapter configurations and the ad-transparency section are caught here.
     */
    fun parseFullConfig(jsonResponse: JSONObject): FullConfig {
        val sdkConfigurationJson = jsonResponse.optJSONObject("sdk_configuration")

        // Each section is created even when its JSON object is absent, because the constructors
        // receive the nullable result of optJSONObject.
        val sdkConfiguration = SdkConfiguration().apply {
            //user_sessions
            put("user_sessions", UserSessionsConfiguration(sdkConfigurationJson?.optJSONObject("user_sessions")))
            //interstitial
            put("interstitial", AdTypeConfiguration(sdkConfigurationJson?.optJSONObject("interstitial")))
            //rewarded
            put("rewarded", AdTypeConfiguration(sdkConfigurationJson?.optJSONObject("rewarded")))
            //banner
            val adTypeJson = sdkConfigurationJson?.optJSONObject("banner")
            val banner = BannerConfiguration(adTypeJson)
            // refresh_no_fill_limit is copied onto the banner configuration as its raw JSON value,
            // and only when a banner object exists.
            adTypeJson?.let { banner.put("refresh_no_fill_limit", it.opt("refresh_no_fill_limit")) }
            put("banner", banner)

            //events
            put(
                "events",
                EventsConfiguration().apply {
                    // enabled is copied only when present. Each id in disabled_events becomes its
                    // decimal string key set to false, so [3, 17] yields "3" = false and "17" =
                    // false.
                    sdkConfigurationJson?.optJSONObject("events")?.let { configJson ->
                        configJson.opt("enabled")?.let { put("enabled", it) }
                        configJson.optJSONArray("disabled_events")?.let { disabledEventsArray ->
                            for (i in 0 until disabledEventsArray.length()) {
                                put(disabledEventsArray.optInt(i).toString(), false)
                            }
                        }
                    }
                }
            )

            //global start timeout
            if (sdkConfigurationJson?.has("start_timeout") == true) {
                // This is put only when the key exists, because optLong would otherwise store 0 as
                // the timeout.
                put("start_timeout", sdkConfigurationJson.optLong("start_timeout"))
            }
        }

        val networksJson = jsonResponse.optJSONArray("networks")

        val networksConfiguration = NetworksConfiguration(sdkConfiguration).apply {
            // Entries that are not JSON objects or have an empty name are skipped. Each kept
            // network is stored under its name.
            networksJson?.let {
                for (i in 0 until it.length()) {
                    val json = it.optJSONObject(i)
                    json ?: continue
                    val name = json.optString("name")
                    if (name.isNotEmpty()) {
                        put(
                            name,
                            NetworkConfiguration().apply {
                                // A network without a configuration object gets an empty one, so
                                // the three ad-type lookups receive null. Ad-type entries are
                                // keyed by the AdType enum name, such as INTERSTITIAL.
                                val networkConfigJson: JSONObject = json.optJSONObject("configuration") ?: JSONObject()
                                put(Constants.AdType.INTERSTITIAL.name, Parser.parse(networkConfigJson.optJSONObject("interstitial")))
                                put(Constants.AdType.REWARDED.name, Parser.parse(networkConfigJson.optJSONObject("rewarded")))
                                put(Constants.AdType.BANNER.name, Parser.parse(networkConfigJson.optJSONObject("banner")))

                                //network-specific start timeout
                                if (networkConfigJson.has("start_timeout")) {
                                    // This uses the same presence check as the global timeout, so
                                    // a network without its own value leaves the SDK-level timeout
                                    // to apply through the fallback below.
                                    put("start_timeout", networkConfigJson.optLong("start_timeout"))
                                }

                                //apply sdk_configuration to network configuration as global fallback
                                try {
                                    // Runs after the network's own values are put, so the
                                    // SDK-level configuration acts as a fallback; a
                                    // CyclicProviderException only drops the fallback, not the network.
                                    applyFallback(sdkConfiguration)
                                } catch (e: BaseJsonMap.CyclicProviderException) {
                                    Logger.format("Network %s will not have fallback to SDK configurations", name)
                                }
                            }
                        )
                    }
                }
            }
        }

        // Placements are built only after both configurations exist, because the placement mapping
        // takes them as inputs.
        val placements = Placement.mapFromJson(
            jsonResponse.optJSONArray("placements"),
            sdkConfiguration,
            networksConfiguration
        )

        // A missing networks array gives an empty list, and in that case no default marketplace
        // configuration is added either.
        val networkAdapterConfigurations: List<AdapterConfiguration> = if (networksJson == null) {
            emptyList()
        } else {
            val adapterConfigurations = ArrayList<AdapterConfiguration>()
            var hasFyberMarketplace = false
            for (i in 0 until networksJson.length()) {
                try {
                    // getJSONObject throws JSONException for an entry that is not an object. That
                    // exception and AdapterConfigurationError are logged below, and the loop moves
                    // on to the next entry while keeping earlier results.
                    val configuration = AdapterConfiguration(networksJson.getJSONObject(i))
                    adapterConfigurations.add(configuration)
                    if (Network.FYBERMARKETPLACE.canonicalName == configuration.canonicalName) {
                        hasFyberMarketplace = true
                    }
                } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: " + networksJson.optJSONObject(i), e)
                } catch (e: JSONException) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: " + networksJson.optJSONObject(i), e)
                }
            }
            //no Fyber Marketplace entry in the response: add an ad-hoc configuration for it
            if (!hasFyberMarketplace) {
                // Only entries that parsed successfully set the flag. A FYBERMARKETPLACE entry
                // that failed above therefore still leads to the default configuration being
                // appended last.
                try {
                    adapterConfigurations.add(AdapterConfiguration(AdapterConfiguration.MARKETPLACE_DEFAULT))
                } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                    Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                } catch (e: JSONException) {
                    Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                }
            }
            adapterConfigurations
        }

        val exchangeDataMap = Utils.createMapFromJsonObject(jsonResponse.optJSONObject("exchange_data"))
        // A missing, empty or whitespace-only value becomes null; for example, "  " gives null.
        val reportActiveUserUrl = jsonResponse.optString("report_active_user_url", "").run { ifBlank { null } }

        val adTransparencyConfiguration: AdTransparencyConfiguration = try {
            AdTransparencyConfiguration(jsonResponse.optJSONObject("ad_transparency_configuration"))
        } catch (e: JSONException) {
            // Malformed ad-transparency JSON falls back to the disabled configuration instead of
            // failing the whole parse.
            AdTransparencyConfiguration.DISABLED
        }

        // Defaults to true when the key is absent.
        val testSuitePopupEnabled: Boolean = jsonResponse.optBoolean("test_suite_popup_enabled", true)

        return FullConfig(
            sdkConfig = sdkConfiguration,
            networksConfiguration = networksConfiguration,
            exchangeData = exchangeDataMap,
            reportActiveUserUrl = reportActiveUserUrl,
            adapterConfigurations = networkAdapterConfigurations,
            placements = placements,
            adTransparencyConfiguration = adTransparencyConfiguration,
            testSuitePopupEnabled = testSuitePopupEnabled
        )
    }

    /**
     * Carries everything parseFullConfig produces as read-only properties, with placements keyed
     * by Int.
     */
    data class FullConfig(
        val sdkConfig: SdkConfiguration,
        val networksConfiguration: NetworksConfiguration,
        val exchangeData: Map<String, Any?>,
        val reportActiveUserUrl: String?,
        val adapterConfigurations: List<AdapterConfiguration>,
        val placements: Map<Int, Placement>,
        val adTransparencyConfiguration: AdTransparencyConfiguration,
        val testSuitePopupEnabled: Boolean
    )

    /**
     * Holds only the exchange data, the active-user URL, placements and ad transparency. It has no
     * SDK, network or adapter configurations and no test suite flag.
     */
    data class RefreshedConfig(
        val exchangeData: Map<String, Any?>,
        val reportActiveUserUrl: String?,
        val placements: Map<Int, Placement>,
        val adTransparencyConfiguration: AdTransparencyConfiguration
    )
}
