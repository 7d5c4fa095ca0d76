package app.mediation

object MapUtils {
    /** The value under [key], or null when the map is null or lacks the key. */
    @JvmStatic
    fun <K, V> get(map: Map<K, V>?, key: K): V? = map?.get(key)

    @JvmStatic
    fun <K, V> lookup(map: Map<K, V>?, key: K): V? = get(map, key)
}
