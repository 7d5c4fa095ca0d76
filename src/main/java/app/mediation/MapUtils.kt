package app.mediation

/**
 * Helpers that treat a null map as one lacking every key.
 */
object MapUtils {
    /** The value under [key], or null when the map is null or lacks the key. */
    @JvmStatic
    fun <K, V> get(map: Map<K, V>?, key: K): V? = map?.get(key)

    /** Why the network's adapter did not start; a network with no reason on record was not configured. */
    @JvmStatic
    fun lookup(map: Map<String, AdapterErrorType>?, key: String): AdapterErrorType = get(map, key) ?: AdapterErrorType.NOT_CONFIGURED
}
