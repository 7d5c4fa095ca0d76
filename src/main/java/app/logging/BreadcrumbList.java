/*
 * Keeps a private copy of breadcrumbs and serializes them as a JSON object holding one "values"
 * array.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbList implements JsonSource {

    @NonNull
    private final Collection<Breadcrumb> items;

    /**
     * Copying into a new ArrayList hides later changes to the caller's collection; a null argument
     * makes addAll throw.
     */
    public BreadcrumbList(Collection<Breadcrumb> copy) {
        this.items = new ArrayList<>();
        this.items.addAll(copy);
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("values", JsonUtils.toJsonArray(items));
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
