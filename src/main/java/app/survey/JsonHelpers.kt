/*
 * Small org.json helpers that read optional values as Kotlin nulls and write only the values that
 * are present.
 */
package app.survey

import org.json.JSONArray
import org.json.JSONObject

/**
 * has() is true for a key mapped to JSONObject.NULL, and getInt then throws JSONException.
 */
fun optInteger(key: String, json: JSONObject): Int? = if (json.has(key)) json.getInt(key) else null

/**
 * Each element is cast to JSONObject lazily as the iterator advances, so a non-object element
 * throws ClassCastException at that step.
 */
fun JSONArray.objectIterator(): Iterator<JSONObject> = (0 until length())
    .asSequence()
    .map { get(it) as JSONObject }
    .iterator()

fun optNullableBoolean(key: String, json: JSONObject): Boolean? =
    if (json.has(key)) json.getBoolean(key) else null

/**
 * An empty string comes back as null, the same as a missing key.
 */
fun optNonEmptyString(key: String, json: JSONObject): String? {
    if (json.has(key)) {
        val value = json.getString(key)
        if (value.isNotEmpty()) return value
    }

    return null
}

fun <T> JSONObject.putIfNotNull(key: String, value: T) {
    if (value != null) {
        put(key, value)
    }
}

fun JSONObject.putSpokenLanguages(tags: List<String>?) {
    if (tags != null) {
        val array = JSONArray()
        tags.forEach(array::put)
        put("spoken_languages", array)
    }
}

/**
 * Writes every key of source into this object and overwrites keys it already has. A null source
 * leaves this object unchanged.
 */
fun JSONObject.copy(
    source: JSONObject?
) {
    if (source != null) {
        val sourceKeys = source.keys()

        while (sourceKeys.hasNext()) {
            val key = sourceKeys.next()
            put(key, source.get(key))
        }
    }
}
