package app.context;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API request: a method name, the params a subclass adds, and the JSON answer turned into T.
 */
public abstract class ApiRequest<T> {

    /**
     * The request's params, as the subclass fills them.
     */
    public JSONObject getParams() throws JSONException {
        // A fresh object on each call, so addParams runs again every time.
        JSONObject params = new JSONObject();
        addParams(params);
        return params;
    }

    /**
     * Adds nothing by default, so a request without params sends {}.
     */
    protected void addParams(JSONObject params) throws JSONException {
    }

    /**
     * The answer as a map of its top-level values; a subclass typed to a map keeps it, others parse their own.
     */
    @SuppressWarnings("unchecked")
    public T parseResponse(@NonNull JSONObject response) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, response.get(key));
        }
        // Unchecked cast: a subclass whose T is not a map must override this, or callers fail with
        // ClassCastException.
        return (T) map;
    }

    public abstract String getMethodName();
}
