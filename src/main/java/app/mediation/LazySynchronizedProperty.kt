/*
 * Read-only property delegate that computes its value on first read and caches it. A private
 * sentinel marks the unset state, and the first read runs the initializer under the instance lock.
 * setValue can replace the cached value under the same lock.
 */
package app.mediation

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class LazySynchronizedProperty<T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    /**
     * Volatile so a value written under the lock is seen by reads that skip the lock.
     */
    @Volatile
    private var value: Any? = UninitializedValue

    fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = synchronized(this) { this.value = value }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The field is read once, so the check and the fast-path return start from the same
        // snapshot.
        val current = value
        if (current == UninitializedValue) {
            // Double-checked initialization under the instance lock
            return synchronized(this) {
                // Checked again inside the lock so that when threads race, only the first one to
                // lock runs the initializer.
                if (value == UninitializedValue) {
                    initializer().also { value = it }
                } else {
                    value
                }
            } as T
        }
        return value as T
    }

    private object UninitializedValue
}
