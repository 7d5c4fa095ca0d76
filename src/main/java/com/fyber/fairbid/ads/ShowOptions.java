package com.fyber.fairbid.ads;

import java.util.HashMap;
import java.util.Map;

/** The host's options of a show: the custom parameters that go with the show's events and reward. */
public class ShowOptions {
    private Map<String, String> customParameters = new HashMap<>();

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    public ShowOptions setCustomParameters(Map<String, String> customParameters) {
        // Keeps the caller's map itself, so later changes to it show in these options.
        this.customParameters = customParameters;
        return this;
    }
}
