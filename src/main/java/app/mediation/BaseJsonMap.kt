/*
 * Holds string-keyed values and links to a parent map whose values act as defaults, so lookups
 * fall back along the parent chain. setDefaultValueProvider refuses a provider that already has
 * this map among its ancestors.
 */
package app.mediation

abstract class BaseJsonMap {
    @JvmField
    var parent: BaseJsonMap? = null

    @JvmField
    val values = HashMap<String, Any?>()

    fun hasAncestor(ancestorProvider: BaseJsonMap): Boolean {
        val parent = parent ?: return false
        return parent === ancestorProvider || parent.hasAncestor(ancestorProvider)
    }

    internal open fun <T> get(key: String): T? {
        return get(key, null)
    }

    // Own values first, then the default value provider chain, then the given default
    open fun <T> get(key: String, default: T): T {
        // A key mapped to null, or absent, falls through to the parent chain and then to the
        // default.
        @Suppress("UNCHECKED_CAST")
        return (values[key] as? T) ?: ((parent?.get<T>(key)) ?: default)
    }

    internal fun put(key: String, value: Any?) {
        values[key] = value
    }

    class CyclicProviderException : Throwable()

    typealias ConfigException = CyclicProviderException

    @Throws(CyclicProviderException::class)
    fun setDefaultValueProvider(defaultValueProvider: BaseJsonMap) {
        if (defaultValueProvider.hasAncestor(this)) {
            throw CyclicProviderException()
        }

        parent = defaultValueProvider
    }
}
