package com.fyber.fairbid.http

import android.security.NetworkSecurityPolicy
import java.util.TreeMap

/**
 * A header whose value list is empty maps to an empty string. Names that differ only in case keep
 * one entry, the value of the last one iterated.
 */
object FairBidHttpUtils {
    /** Whether the app lets the SDK talk plain HTTP to [host]. */
    @JvmStatic
    fun isCleartextPermitted(host: String): Boolean =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)

    /** The headers with each one's values joined by commas, looked up regardless of case as HTTP names are. */
    @JvmStatic
    fun concatenateListIntoString(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValuesTo(TreeMap(String.CASE_INSENSITIVE_ORDER)) { it.value.joinToString(",") }
}
