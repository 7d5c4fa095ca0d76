package com.fyber.fairbid.sdk.configs.adtransparency;

import org.json.JSONException;
import org.json.JSONObject;

/** Whether ad-transparency data is collected. */
public class AdTransparencyConfiguration {
    /** The configuration used when the config has none or a broken one: collection off. */
    public static final AdTransparencyConfiguration e = new AdTransparencyConfiguration();

    private final boolean enabled;

    private AdTransparencyConfiguration() {
        enabled = false;
    }

    public AdTransparencyConfiguration(JSONObject json) throws JSONException {
        enabled = json != null && json.has("enabled") && json.getBoolean("enabled");
    }

    public boolean isEnabled() {
        return enabled;
    }
}
