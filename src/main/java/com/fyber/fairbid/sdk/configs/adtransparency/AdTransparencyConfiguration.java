package com.fyber.fairbid.sdk.configs.adtransparency;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For which networks and ad types ad-transparency data is collected: the "metadata" and "screenshots" sections map a
 * network's name to its ad types, e.g. {"vungle": ["interstitial", "rewarded"]}; a section the config lacks covers
 * none. The screenshots
 * section also says how pictures are taken: "limit" per ad, "quality" (0-100), "params" (the picture format: jpeg,
 * png or webp) and, per ad type under "by_ad_type", the "interval" in seconds between a click and the picture.
 */
public class AdTransparencyConfiguration {
    /** The configuration used when the config has none or a broken one: collection off. */
    public static final AdTransparencyConfiguration DISABLED = new AdTransparencyConfiguration();

    public final MetadataSection metadata;
    public final ScreenshotSection screenshots;

    /**
     * Both sections are built from null, so they cover nothing and use the screenshot defaults.
     */
    private AdTransparencyConfiguration() {
        metadata = new MetadataSection(null);
        screenshots = new ScreenshotSection(null);
    }

    public AdTransparencyConfiguration(JSONObject json) throws JSONException {
        // optJSONObject gives null for a missing or non-object section, which then covers nothing.
        metadata = new MetadataSection(json == null ? null : json.optJSONObject("metadata"));
        screenshots = new ScreenshotSection(json == null ? null : json.optJSONObject("screenshots"));
    }

    /** The networks and ad types a section covers. */
    public static class Section {
        private final JSONObject networks;

        Section(JSONObject networks) {
            // An empty object replaces null, so covers needs no null check on networks.
            this.networks = networks == null ? new JSONObject() : networks;
        }

        protected boolean covers(Network network, Constants.AdType adType) {
            // The network key must equal getCanonicalName() exactly, while ad type names match
            // ignoring case, e.g. "Rewarded" matches REWARDED. A value that is not an array covers
            // nothing.
            JSONArray adTypes = networks.optJSONArray(network.getCanonicalName());
            for (int i = 0; adTypes != null && i < adTypes.length(); i++) {
                if (adType.name().equalsIgnoreCase(adTypes.optString(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MetadataSection extends Section {
        MetadataSection(JSONObject networks) {
            super(networks);
        }

        public boolean forNetworkAndFormat(Network network, Constants.AdType adType) {
            return covers(network, adType);
        }
    }

    public static final class ScreenshotSection extends Section {
        private final int limit;
        public final String params;
        public final int quality;
        public final ByAdType byAdType;

        ScreenshotSection(JSONObject json) {
            // One object serves both as the network map and as the source of the settings below,
            // which share its keys.
            super(json);
            JSONObject section = json == null ? new JSONObject() : json;
            // When a key is absent the defaults apply: one picture per ad, jpeg and quality 80.
            limit = section.optInt("limit", 1);
            params = section.optString("params", "jpeg");
            quality = section.optInt("quality", 80);
            byAdType = new ByAdType(section.optJSONObject("by_ad_type"));
        }

        public Settings forNetworkAndFormat(Network network, Constants.AdType adType) {
            // limit belongs to the section and is the same for every network and ad type; only
            // enabled varies.
            return new Settings(covers(network, adType), limit);
        }

        public Settings getSettings(Network network, Constants.AdType adType) {
            return forNetworkAndFormat(network, adType);
        }
    }

    /** Whether pictures are taken of a network's ads of one type, and how many per ad at most. */
    public static final class Settings {
        public final boolean enabled;
        public final int limit;

        Settings(boolean enabled, int limit) {
            this.enabled = enabled;
            this.limit = limit;
        }
    }

    /** The screenshot settings of each ad type. */
    public static final class ByAdType {
        public final AdTypeSettings interstitial;
        public final AdTypeSettings rewarded;
        public final AdTypeSettings banner;

        ByAdType(JSONObject json) {
            JSONObject byAdType = json == null ? new JSONObject() : json;
            interstitial = new AdTypeSettings(byAdType.optJSONObject("interstitial"));
            rewarded = new AdTypeSettings(byAdType.optJSONObject("rewarded"));
            banner = new AdTypeSettings(byAdType.optJSONObject("banner"));
        }
    }

    /** How long after a click the picture of an ad of this type is taken, in seconds. */
    public static final class AdTypeSettings {
        public final int interval;

        AdTypeSettings(JSONObject json) {
            // The interval is 0 when the ad type's entry or its interval is missing.
            interval = json == null ? 0 : json.optInt("interval", 0);
        }
    }
}
