/*
 * Turns a JSON object into a map from each top-level key to a JsonDefaults.create result for that
 * key's nested object. Lookups fall back to a DefaultValueProvider built from the same defaults,
 * and a null object gives an empty map.
 */
package app.mediation

import org.json.JSONObject

class DefaultedJsonMap(
    obj: JSONObject?,
    val defaults: JsonDefaults
) : DefaultValueMap<String?, Any?>() {
    init {
        defaultValueProvider = DefaultValueProvider(defaults)
        if (obj != null) {
            val keys = obj.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val key = keys.next()
                    // getJSONObject throws JSONException when a key's value is not an object,
                    // which aborts construction.
                    put(
                        key,
                        JsonDefaults.create(
                            obj.getJSONObject(key),
                            defaults
                        )
                    )
                }
            }
        }
    }

    object Factory {
        @JvmStatic
        fun create(obj: JSONObject?, defaults: JsonDefaults): DefaultedJsonMap {
            return DefaultedJsonMap(obj, defaults)
        }
    }
}
