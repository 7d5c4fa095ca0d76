package com.fyber.fairbid.mediation.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/** A network's entry of the config: its name and the settings its adapter starts with. */
public class AdapterConfiguration {
    /** The entry used for the exchange when the config lists none. */
    public static final JSONObject MARKETPLACE_DEFAULT = new JSONObject(java.util.Collections.singletonMap("name",
            com.fyber.fairbid.mediation.Network.FYBERMARKETPLACE.getCanonicalName()));

    private final String canonicalName;
    private final JSONObject settings;

    public AdapterConfiguration(JSONObject json) throws AdapterConfigurationError, JSONException {
        // optString gives "" for a missing name, so a missing name and an empty one both throw.
        canonicalName = json.optString("name");
        if (canonicalName.isEmpty()) {
            throw new AdapterConfigurationError("The network has no name");
        }
        // A missing settings entry means none. A settings value that isn't a JSON object throws
        // JSONException.
        settings = json.has("settings") ? json.getJSONObject("settings") : new JSONObject();
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    /** The setting's value, or null when the network has none. */
    public String getValue(String key) {
        // The has check tells a missing setting (null) from an empty one (""), which isConfigEmpty
        // treats the same.
        return settings.has(key) ? settings.optString(key) : null;
    }

    /** The setting's value, or [defaultValue] when the network has none. */
    public String optValue(String key, String defaultValue) {
        // The default applies only when the key is missing.
        return settings.optString(key, defaultValue);
    }

    public static class AdapterConfigurationError extends Exception {
        public AdapterConfigurationError(String message) {
            super(message);
        }
    }
}
