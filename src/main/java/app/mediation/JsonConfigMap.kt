package app.mediation

import org.json.JSONObject

/**
 * A config map read from a JSON object, one entry per key. Keys it lacks are looked up in its
 * default value provider.
 */
open class JsonConfigMap(json: JSONObject? = null) : BaseJsonMap() {
    init {
        // JSON null values are stored as null rather than JSONObject.NULL. A null json gives an
        // empty map.
        json?.keys()?.forEach { key -> put(key, json.opt(key).takeUnless { it == JSONObject.NULL }) }
    }

    companion object Factory {
        /** The empty map, under its two names. */
        @JvmField
        val DEFAULT = JsonConfigMap()

        @JvmField
        val EMPTY = DEFAULT

        @JvmStatic
        fun fromJson(json: JSONObject?): JsonConfigMap = JsonConfigMap(json)

        @JvmStatic
        fun parse(json: JSONObject?): JsonConfigMap = fromJson(json)

        /** The map read from [json], falling back to [defaults]. */
        @JvmStatic
        fun create(json: JSONObject?, defaults: BaseJsonMap): JsonConfigMap =
            fromJson(json).apply { setDefaultValueProvider(defaults) }
    }
}
