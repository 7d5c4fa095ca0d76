package app.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import org.json.JSONObject

// Names the mediation files use for types that stand under another name.

typealias SdkConfigurations = SdkConfiguration

typealias NetworkConfiguration = ConfigsByAdType

@Throws(BaseJsonMap.CyclicProviderException::class)
fun ConfigsByAdType.applyFallback(sdkConfiguration: SdkConfiguration) = applyConfigurations(sdkConfiguration)

typealias Parser = ExchangeEmptyMetadata.Factory

typealias JsonDefaults = ExchangeEmptyMetadata

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias DefaultValueMap<K, V> = BaseJsonMap

/** The map a [BaseJsonMap] falls back to. */
var BaseJsonMap.defaultValueProvider: BaseJsonMap?
    get() = parent
    set(value) {
        if (value != null) setDefaultValueProvider(value) else parent = null
    }

/** A map that only hands on the values of [defaults]. */
class DefaultValueProvider(defaults: BaseJsonMap) : BaseJsonMap() {
    init {
        setDefaultValueProvider(defaults)
    }
}

object JsonValueParser {
    object JsonValueFactory {
        fun create(json: JSONObject): ExchangeEmptyMetadata = ExchangeEmptyMetadata.fromJson(json)
    }
}

typealias TreeNode = DebugReport.TreeNode

typealias BackgroundSignal = PauseSignal
