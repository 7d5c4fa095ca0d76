/*
 * Property delegate that runs initializer on the first read, using double-checked locking, and
 * returns the stored value after that.
 */
package app.mediation

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SynchronizedLazy<T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {
    object UninitializedValue
    @Volatile
    private var value: Any? = UninitializedValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Reading the volatile field outside the lock lets later reads skip synchronization.
        val current = value
        return if (current == UninitializedValue) {
            synchronized(this) {
                // Checking again under the lock keeps racing threads from running initializer
                // twice. If it throws, the next read tries again.
                if (value == UninitializedValue) value = initializer()
                @Suppress("UNCHECKED_CAST")
                value as T
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            current as T
        }
    }


}
