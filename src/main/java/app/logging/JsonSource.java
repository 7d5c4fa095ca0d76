/*
 * Implemented by values that serialize to a JSON object; JsonUtils calls toJson on nested ones.
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSource {

    @NonNull
    JSONObject toJson() throws JSONException;


}
