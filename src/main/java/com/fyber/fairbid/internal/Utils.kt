package com.fyber.fairbid.internal

import org.json.JSONArray
import org.json.JSONObject

class Utils {

    /** The clock the SDK reads its times from. */
    open class ClockHelper {
        open val currentTime: Long
            get() = System.currentTimeMillis()

        fun currentTimeMillis(): Long = currentTime
    }

    typealias a_2 = ClockHelper

    companion object {
        /** The JSON object as a map; nested objects and arrays become maps and lists, JSON null becomes null. */
        @JvmStatic
        fun createMapFromJsonObject(json: JSONObject?): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            json?.keys()?.forEach { key -> map[key] = fromJson(json.opt(key)) }
            return map
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> createMapFromJsonObject(value)
            is JSONArray -> List(value.length()) { fromJson(value.opt(it)) }
            else -> value
        }
    }
}
