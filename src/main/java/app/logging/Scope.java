package app.logging;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Tags a scoped logger adds to each event and breadcrumb.
 */
public class Scope {

    @NonNull
    private final Map<String, String> tags = new HashMap<>();

    public Scope() {
    }

    public Scope(Scope other) {
        merge(other);
    }

    public Scope setTag(@NonNull String key, String value) {
        // A null value keeps the key present, mapped to null.
        tags.put(key, value);
        return this;
    }

    /**
     * Copies the other scope's tags in; a tag already present takes the other's value.
     */
    public void merge(Scope other) {
        if (other != null) {
            tags.putAll(other.tags);
        }
    }

    @NonNull
    public Map<String, String> getTags() {
        // The live map, so changes made through it alter this scope.
        return tags;
    }
}
