/*
 * Indexes the given items by SKU once, at construction, then looks them up by SKU.
 */
package storage;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import inapp.model.InAppItem;

/**
 * The in-app items known on this device, by SKU.
 */
public class InAppStore {

    private final Map<String, InAppItem> items = new ConcurrentHashMap<>();

    public InAppStore(Collection<InAppItem> items) {
        for (InAppItem item : items) {
            // Of items sharing a SKU, the last in the collection's iteration order wins.
            this.items.put(item.getSku(), item);
        }
    }

    public InAppItem getItem(String sku) {
        return sku == null ? null : items.get(sku);
    }
}
