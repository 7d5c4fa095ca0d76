package com.fyber.fairbid.internal

import android.content.Context
import app.mediation.ConsentState
import android.os.Build
import android.telephony.TelephonyManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class Utils {
    val isRunningOnAmazonDevice: Boolean
        get() = "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)

    /**
     * A guess from build strings: a device whose strings match these patterns counts as an
     * emulator.
     */
    val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk")

    /** The clock the SDK reads its times from. */
    open class ClockHelper {
        open val currentTime: Long
            get() = System.currentTimeMillis()

        // Returns currentTime, so a subclass that overrides it sets the time for both.
        fun currentTimeMillis(): Long = currentTime
    }

    /** [classExists], for callers that hold a Utils. */
    fun _classExists(className: String): Boolean = classExists(className)

    /** [getValueWithoutInlining], for callers that hold a Utils. */
    fun _getValueWithoutInlining(className: String, fieldName: String, default: String): String =
        getValueWithoutInlining(className, fieldName, default)

    companion object {
        @JvmStatic
        fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

        /** The network's country, else the locale's. */
        @JvmStatic
        fun getCountryIso(context: Context): String? =
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso?.ifEmpty { null }
                ?: getLocale(context)?.country

        // The first of the user's locales, their top choice.
        @JvmStatic
        fun getLocale(context: Context): Locale? = context.resources.configuration.locales[0]

        /** Whether the app's manifest declares [activityClass]. */
        @JvmStatic
        fun activityExistsInPackage(context: Context, activityClass: Class<*>): Boolean =
            context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.GET_ACTIVITIES)
                .activities.orEmpty().any { it.name == activityClass.name }

        @JvmStatic
        fun classExists(className: String): Boolean = try {
            // Class.forName also initializes the class, running its static code.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        /**
         * The static field's value as text, read by reflection so a constant of a class that may be missing is not
         * inlined at compile time; [default] when the class or field is missing.
         */
        @JvmStatic
        fun getValueWithoutInlining(className: String, fieldName: String, default: String): String = try {
            // A field that holds null gives [default] too.
            Class.forName(className).getField(fieldName).get(null)?.toString() ?: default
        } catch (e: ReflectiveOperationException) {
            default
        }

        /**
         * Whether the dotted version [version] is [minimum] or later, part by part as numbers ("6.12.1" is later than
         * "6.9"); UNDEFINED when a part is not a number.
         */
        @JvmStatic
        fun isSemVersionEqualOrGreaterThan(version: String, minimum: String): ConsentState {
            // The return inside map leaves the whole function at the first part that is not a
            // number. "6.1a", a part too big for an Int, and "" all give UNDEFINED.
            val parts = version.split('.').map { it.toIntOrNull() ?: return ConsentState.UNDEFINED }
            val minimumParts = minimum.split('.').map { it.toIntOrNull() ?: return ConsentState.UNDEFINED }
            // Missing parts count as 0, so "6.9" equals "6.9.0".
            for (i in 0 until maxOf(parts.size, minimumParts.size)) {
                // "6.12.1" against "6.9": the second part gives 12 - 9 = 3, and the comparison
                // stops there with a positive result.
                val difference = parts.getOrElse(i) { 0 } - minimumParts.getOrElse(i) { 0 }
                if (difference != 0) return ConsentState.of(difference > 0)
            }
            // Equal in every part counts as reaching the minimum.
            return ConsentState.TRUE
        }

        /** The JSON object as a map; nested objects and arrays become maps and lists, JSON null becomes null. */
        @JvmStatic
        fun createMapFromJsonObject(json: JSONObject?): Map<String, Any?> {
            // Linked, so the map keeps the order in which the JSON object's keys came.
            val map = LinkedHashMap<String, Any?>()
            // A null json gives an empty map.
            json?.keys()?.forEach { key -> map[key] = fromJson(json.opt(key)) }
            return map
        }

        /** The object under [key], or an empty one when [json] is null or has none. */
        @JvmStatic
        fun getJSONEntryOrEmpty(json: JSONObject?, key: String): JSONObject = json?.optJSONObject(key) ?: JSONObject()

        /** The JSON indented for the log, or "null". */
        @JvmStatic
        fun safeJsonPrettyPrint(json: JSONObject?): String = json?.toString(2) ?: "null"

        /** The hex digest of the text's UTF-8 bytes by the algorithm, named with or without its hyphen (SHA512). */
        @JvmStatic
        fun generateDigestForString(text: String, algorithm: String): String =
            java.security.MessageDigest.getInstance(algorithm.replace(Regex("^SHA(\\d)"), "SHA-$1"))
                .digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        // JSON null becomes Kotlin null; numbers, strings and booleans pass through unchanged.
        private fun fromJson(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> createMapFromJsonObject(value)
            is JSONArray -> List(value.length()) { fromJson(value.opt(it)) }
            else -> value
        }
    }
}
