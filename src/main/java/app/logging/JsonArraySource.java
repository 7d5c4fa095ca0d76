/*
 * Implemented by values that serialize to a JSON array; JsonUtils converts them when they are
 * nested.
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonArraySource {

    @NonNull
    JSONArray toJsonArray() throws JSONException;

}
