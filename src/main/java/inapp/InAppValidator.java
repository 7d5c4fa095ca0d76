/*
 * Decides whether an in-app item is already available locally, by looking up its sku in both the
 * item store and the file cache.
 */
package inapp;

import androidx.annotation.NonNull;

import java.io.File;

import inapp.model.InAppItem;

import storage.FileCache;
import storage.InAppStore;

class InAppValidator {
    private final InAppStore store;
    private final FileCache fileCache;

    InAppValidator(InAppStore store, FileCache fileCache) {
        this.store = store;
        this.fileCache = fileCache;
    }

    public boolean isValid(@NonNull InAppItem inAppItem) {
        InAppItem itemFromStore = store.getItem(inAppItem.getSku());
        File fileCacheFile = fileCache.getFile(inAppItem.getSku());

        // Needs a stored item at an equal version and an existing cached file.
        return itemFromStore != null
                && (itemFromStore.getVersion() == inAppItem.getVersion())
                && (fileCacheFile != null && fileCacheFile.exists());
    }
}
