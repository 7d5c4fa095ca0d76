package com.fyber.fairbid.sdk.placements;

import app.mediation.AdUnitInfo;
import app.mediation.CappingRule;
import app.mediation.ImpressionsStore;
import app.mediation.NetworksConfiguration;
import app.mediation.SdkConfiguration;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A place in the app that shows ads of one type, served by its ad units. */
public class Placement {
    /** Stands for a placement the config doesn't have. */
    public static final Placement DUMMY_PLACEMENT = new Placement(-1, "", Constants.AdType.UNKNOWN,
            Collections.emptyList(), Collections.emptyList(), false);

    private final int id;
    private final String name;
    private final Constants.AdType adType;
    private final List<AdUnitInfo> adUnits;
    private final List<CappingRule> cappingRules;
    private final boolean mrec;
    private final boolean exchangeFallback;
    private final boolean mediationFallback;

    public Placement(int id, String name, Constants.AdType adType, List<AdUnitInfo> adUnits,
                     List<CappingRule> cappingRules, boolean mrec) {
        // Both fallbacks default to true, the same default mapFromJson uses when
        // "exchange_fallback" or "mediation_fallback" is missing.
        this(id, name, adType, adUnits, cappingRules, mrec, true, true);
    }

    /** With whether a request may fall back to the exchange's and to the waterfall's fill ("exchange_fallback", "mediation_fallback"). */
    public Placement(int id, String name, Constants.AdType adType, List<AdUnitInfo> adUnits,
                     List<CappingRule> cappingRules, boolean mrec, boolean exchangeFallback, boolean mediationFallback) {
        this.mrec = mrec;
        this.exchangeFallback = exchangeFallback;
        this.mediationFallback = mediationFallback;
        this.id = id;
        this.name = name;
        this.adType = adType;
        // The lists are kept as given, not copied, so a caller that later changes them changes
        // this placement.
        this.adUnits = adUnits;
        this.cappingRules = cappingRules;
    }

    /** Whether this is a banner placement of MREC size: the config's ad type "mrec". */
    public boolean isMrec() {
        return mrec;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public List<AdUnitInfo> getAdUnits() {
        return adUnits;
    }

    /** The first ad unit, or the empty one when there is none. */
    public AdUnitInfo getDefaultAdUnit() {
        return adUnits.isEmpty() ? AdUnitInfo.EMPTY_AD_UNIT : adUnits.get(0);
    }

    public boolean canFallbackToExchange() {
        return exchangeFallback;
    }

    public boolean canFallbackToMediation() {
        return mediationFallback;
    }

    /** Whether one of the placement's capping rules is reached. */
    public boolean isCapped(ImpressionsStore impressionsStore) {
        // With no capping rules a placement is never capped. The loop stops at the first rule that
        // is reached.
        for (CappingRule rule : cappingRules) {
            if (rule.isReached(id, impressionsStore)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Placement{id=" + id + ", name='" + name + "', adType=" + adType + ", adUnits=" + adUnits.size() + "}";
    }

    /**
     * Reads the config's placements by id. An ad type the SDK doesn't know becomes UNKNOWN; a
     * placement that can't be read is logged and left out.
     */
    public static Map<Integer, Placement> mapFromJson(JSONArray placementsJson, SdkConfiguration sdkConfiguration,
                                                      NetworksConfiguration networksConfiguration) {
        // LinkedHashMap keeps the config's order. If an id appears twice, the later placement
        // replaces the earlier one but keeps the earlier one's position.
        Map<Integer, Placement> placements = new LinkedHashMap<>();
        // A missing array gives an empty map rather than an error.
        if (placementsJson == null) {
            return placements;
        }
        for (int i = 0; i < placementsJson.length(); i++) {
            // optJSONObject gives null for an entry that isn't an object. Throwing here logs it
            // and skips it, like any other unreadable placement.
            JSONObject json = placementsJson.optJSONObject(i);
            try {
                if (json == null) {
                    throw new JSONException("placement " + i + " is not an object");
                }
                // "mrec" matches in any case. It is read as a BANNER with the mrec flag set, and
                // never goes through adTypeOf.
                boolean mrec = "mrec".equalsIgnoreCase(json.optString("ad_type"));
                Constants.AdType adType = mrec ? Constants.AdType.BANNER : adTypeOf(json.optString("ad_type"));
                List<AdUnitInfo> adUnits = new ArrayList<>();
                JSONArray adUnitsJson = json.optJSONArray("ad_units");
                // A missing "ad_units" gives an empty list. One ad unit that isn't an object
                // throws and drops the whole placement, not just that unit.
                for (int j = 0; adUnitsJson != null && j < adUnitsJson.length(); j++) {
                    adUnits.add(AdUnitInfo.fromJson(adUnitsJson.getJSONObject(j), adType, sdkConfiguration,
                            networksConfiguration));
                }
                // getInt throws when "id" is missing or isn't a number, so the placement is
                // dropped.
                Placement placement = new Placement(json.getInt("id"), json.optString("name"), adType, adUnits,
                        CappingRule.listFromJson(json.optJSONArray("capping"), CappingRule.Kind.PLACEMENT), mrec,
                        json.optBoolean("exchange_fallback", true), json.optBoolean("mediation_fallback", true));
                placements.put(placement.getId(), placement);
            } catch (JSONException e) {
                // For an entry that isn't an object, json is null here, so the log shows "null".
                Logger.error("Placement - Failed to load placement: " + json, e);
            }
        }
        return placements;
    }

    private static Constants.AdType adTypeOf(String name) {
        try {
            // Locale.ENGLISH keeps the upper-casing the same on every device, so "banner" always
            // becomes BANNER. An empty or unknown name gives UNKNOWN.
            return Constants.AdType.valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return Constants.AdType.UNKNOWN;
        }
    }
}
