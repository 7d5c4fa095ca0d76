package com.fyber.fairbid.sdk.configs.adtransparency;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether ad-transparency data is collected, and for which networks and ad types: the "metadata" and "screenshots"
 * sections map a network's name to its ad types, e.g. {"vungle": ["interstitial", "rewarded"]}.
 */
public class AdTransparencyConfiguration {
    /** The configuration used when the config has none or a broken one: collection off. */
    public static final AdTransparencyConfiguration e = new AdTransparencyConfiguration();

    private final boolean enabled;
    public final MetadataSection metadata;
    public final ScreenshotSection screenshots;

    private AdTransparencyConfiguration() {
        enabled = false;
        metadata = new MetadataSection(false, null);
        screenshots = new ScreenshotSection(false, null);
    }

    public AdTransparencyConfiguration(JSONObject json) throws JSONException {
        enabled = json != null && json.has("enabled") && json.getBoolean("enabled");
        metadata = new MetadataSection(enabled, json == null ? null : json.optJSONObject("metadata"));
        screenshots = new ScreenshotSection(enabled, json == null ? null : json.optJSONObject("screenshots"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The networks and ad types a section covers; none while collection is off. */
    public static class Section {
        private final boolean enabled;
        private final JSONObject networks;

        Section(boolean enabled, JSONObject networks) {
            this.enabled = enabled;
            this.networks = networks == null ? new JSONObject() : networks;
        }

        protected boolean covers(Network network, Constants.AdType adType) {
            JSONArray adTypes = networks.optJSONArray(network.getCanonicalName());
            for (int i = 0; enabled && adTypes != null && i < adTypes.length(); i++) {
                if (adType.name().equalsIgnoreCase(adTypes.optString(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MetadataSection extends Section {
        MetadataSection(boolean enabled, JSONObject networks) {
            super(enabled, networks);
        }

        public boolean forNetworkAndFormat(Network network, Constants.AdType adType) {
            return covers(network, adType);
        }
    }

    public static final class ScreenshotSection extends Section {
        ScreenshotSection(boolean enabled, JSONObject networks) {
            super(enabled, networks);
        }

        public Settings forNetworkAndFormat(Network network, Constants.AdType adType) {
            return new Settings(covers(network, adType));
        }
    }

    public static final class Settings {
        public final boolean enabled;

        Settings(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
