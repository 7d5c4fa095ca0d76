// Stand-in for the exchange's ad SDK bridge: told how an interstitial's load ended and what happens once it is shown.
package com.fyber.marketplace.fairbid.bridge;

public interface MarketplaceInterstitialListener extends MarketplaceLoadListener<MarketplaceInterstitial>,
        MarketplaceDisplayListener {
}
