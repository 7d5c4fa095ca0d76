package app.mediation

import com.fyber.fairbid.internal.Constants
import org.json.JSONObject

/** The SDK-wide section of the config: user sessions, one entry per ad type, events and start timeout. */
class SdkConfiguration : BaseJsonMap() {
    /**
     * A missing entry gives an empty configuration, never null.
     */
    fun interstitialConfig(): AdTypeConfiguration = get("interstitial") ?: AdTypeConfiguration(null)

    fun rewardedConfig(): AdTypeConfiguration = get("rewarded") ?: AdTypeConfiguration(null)

    fun bannerConfig(): BannerConfiguration = get("banner") ?: BannerConfiguration(null)
}

/**
 * This is open so a BannerConfiguration can stand wherever an ad type's configuration is expected.
 */
open class AdTypeConfiguration(json: JSONObject?) : JsonConfigMap(json)

class BannerConfiguration(json: JSONObject?) : AdTypeConfiguration(json)

class UserSessionsConfiguration(json: JSONObject?) : JsonConfigMap(json)

/** Whether events are sent ("enabled"), and each disabled event's id mapped to false. */
class EventsConfiguration : BaseJsonMap()

object AdTypeConfigs {
    /** The SDK configuration's entry for the ad type; an unknown type gets an empty one. */
    @JvmStatic
    fun forAdType(adType: Constants.AdType, sdkConfiguration: SdkConfiguration): AdTypeConfiguration =
        when (adType) {
            Constants.AdType.INTERSTITIAL -> sdkConfiguration.interstitialConfig()
            Constants.AdType.REWARDED -> sdkConfiguration.rewardedConfig()
            Constants.AdType.BANNER -> sdkConfiguration.bannerConfig()
            // An unknown type never reads the SDK section.
            Constants.AdType.UNKNOWN -> AdTypeConfiguration(null)
        }
}

/** Each network's configuration by its name. A network the config doesn't list gets the SDK's values. */
class NetworksConfiguration(private val sdkConfiguration: SdkConfiguration) : BaseJsonMap() {
    fun forNetwork(name: String): ConfigsByAdType =
        get(name) ?: ConfigsByAdType.fromJson(JSONObject()).apply { applyConfigurations(sdkConfiguration) }
}
