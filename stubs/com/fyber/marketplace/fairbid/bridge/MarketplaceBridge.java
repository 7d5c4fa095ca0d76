// Stand-in for the exchange's ad SDK bridge (com.fyber.marketplace.fairbid.bridge), with the members this code calls.
package com.fyber.marketplace.fairbid.bridge;

public final class MarketplaceBridge {
    private MarketplaceBridge() {
    }

    public static String getVersion() {
        return "1.0.0";
    }
}
