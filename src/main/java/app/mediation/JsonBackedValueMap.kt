/*
 * Builds a BaseJsonMap from a JSONObject. The default value provider is set first. Each top-level
 * key is then stored with its value parsed by JsonValueFactory. A null JSONObject gives a map
 * holding only the default provider, and the private constructor is reached only through
 * Factory.create.
 */
package app.mediation

import org.json.JSONObject

class JsonBackedValueMap private constructor(json: JSONObject?, defaultValueProvider: DefaultValueProvider) : BaseJsonMap() {

    init {
        setDefaultValueProvider(defaultValueProvider)
        json?.let {
            val iterator: MutableIterator<String>? = json.keys()
            iterator?.let {
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // getJSONObject throws JSONException when a key's value is not a JSON object,
                    // so every top-level value must itself be an object.
                    put(key, JsonValueParser.JsonValueFactory.create(json.getJSONObject(key)))
                }
            }
        }
    }

    object Factory {
        fun create(json: JSONObject?, default: DefaultValueProvider): JsonBackedValueMap {
            return JsonBackedValueMap(json, default)
        }
    }
}
