/*
 * Holds configuration maps keyed by the AdType names INTERSTITIAL, REWARDED and BANNER, plus an
 * optional start_timeout value. fromJson builds the maps from the "interstitial", "rewarded" and
 * "banner" JSON objects. applyConfigurations then chains defaults, so this map falls back to the
 * SDK configurations and each ad-type map falls back to its matching section.
 */
package app.mediation

import com.fyber.fairbid.internal.Constants
import org.json.JSONObject

class ConfigsByAdType : BaseJsonMap() {

    /**
     * Built from an empty JSON object and passed to get as the fallback when applyConfigurations
     * reads each ad-type entry.
     */
    val defaultConfig: JsonConfigMap = JsonConfigMap.Factory.fromJson(JSONObject())

    @Throws(BaseJsonMap.ConfigException::class)
    fun applyConfigurations(sdkConfigurations: SdkConfigurations) {
        setDefaultValueProvider(sdkConfigurations)
        get(Constants.AdType.INTERSTITIAL.name, defaultConfig)!!.setDefaultValueProvider(sdkConfigurations.interstitialConfig())
        get(Constants.AdType.REWARDED.name, defaultConfig)!!.setDefaultValueProvider(sdkConfigurations.rewardedConfig())
        get(Constants.AdType.BANNER.name, defaultConfig)!!.setDefaultValueProvider(sdkConfigurations.bannerConfig())
    }

    companion object Factory {
        fun fromJson(jsonObject: JSONObject): ConfigsByAdType {
            val configsByAdType = ConfigsByAdType()
            configsByAdType.put(Constants.AdType.INTERSTITIAL.name,
                    JsonConfigMap.Factory.fromJson(jsonObject.optJSONObject("interstitial")))
            configsByAdType.put(Constants.AdType.REWARDED.name,
                    JsonConfigMap.Factory.fromJson(jsonObject.optJSONObject("rewarded")))
            configsByAdType.put(Constants.AdType.BANNER.name,
                    JsonConfigMap.Factory.fromJson(jsonObject.optJSONObject("banner")))
            if (jsonObject.has("start_timeout")) {
                // The key is stored only when present. optLong yields 0 if the value cannot be
                // read as a number.
                configsByAdType.put("start_timeout", jsonObject.optLong("start_timeout"))
            }
            return configsByAdType
        }
    }

}
