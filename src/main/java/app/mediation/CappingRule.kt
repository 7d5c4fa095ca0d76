package app.mediation

import org.json.JSONArray

/**
 * At most [impressions] impressions in the last [intervalSeconds] seconds for one placement, ad
 * unit or network instance, as [kind] says.
 */
class CappingRule(val kind: Kind, val impressions: Int, val intervalSeconds: Long) {

    /**
     * column names the field of the stored impression that the rule counts by.
     */
    enum class Kind(val column: String) {
        PLACEMENT("placement_id"), AD_UNIT("ad_unit_id"), NETWORK("network_id")
    }

    fun isReached(id: Int, impressionsStore: ImpressionsStore): Boolean {
        // Times are in seconds. For example, now = 1_700_000_000 and intervalSeconds = 3600 give
        // since = 1_699_996_400.
        val since = System.currentTimeMillis() / 1000L - intervalSeconds
        // Reached when the count equals impressions, so a rule of 0 impressions is always reached.
        return impressionsStore.countSince(kind, id, since) >= impressions
    }

    companion object {
        /** The rules of a "capping" array; each entry has "impressions" and "interval" (seconds). */
        @JvmStatic
        fun listFromJson(json: JSONArray?, kind: Kind): List<CappingRule> =
            (0 until (json?.length() ?: 0)).mapNotNull { json?.optJSONObject(it) }.map {
                // Entries that are not objects are skipped. An object without "impressions" or
                // "interval" throws JSONException, and the whole list fails.
                CappingRule(kind, it.getInt("impressions"), it.getLong("interval"))
            }
    }
}
