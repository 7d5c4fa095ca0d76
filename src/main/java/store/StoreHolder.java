package store;

import storage.InAppStore;

/**
 * The one in-app store of the app, once it is set.
 */
public final class StoreHolder {

    /**
     * volatile so a store set on one thread is seen on every other. It is null until setStore.
     */
    private static volatile InAppStore store;

    private StoreHolder() {
    }

    public static InAppStore getStore() {
        return store;
    }

    public static void setStore(InAppStore inAppStore) {
        store = inAppStore;
    }
}
