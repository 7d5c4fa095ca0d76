// Stand-in for the exchange's ad SDK bridge: what it adds to an auction request.
package com.fyber.marketplace.fairbid.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarketplaceAuctionParameters {
    private final JSONObject json = new JSONObject();

    MarketplaceAuctionParameters(String appId, String placementId, String version, boolean muted, boolean child) {
        try {
            json.put("app_id", appId).put("placement_id", placementId).put("version", version).put("muted", muted)
                    .put("child", child);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
