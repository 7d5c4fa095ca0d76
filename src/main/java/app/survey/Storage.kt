package app.survey

import android.content.Context

interface Storage

class StorageImpl(var context: Context) : Storage {
    fun updateContext(context: Context) {
        this.context = context
    }
}

/**
 * Holder of the storage; storage() is null until initialize has run.
 */
object StorageFactory {
    private var storage: Storage? = null

    fun initialize(context: Context) {
        // Each call replaces the storage; anyone holding the old one keeps it.
        storage = StorageImpl(context)
    }

    fun storage() = storage
}
