// Stand-in for the exchange's ad SDK bridge: told when a banner is shown and clicked.
package com.fyber.marketplace.fairbid.bridge;

public interface MarketplaceBannerDisplayEventsListener {
    void onShow();

    void onClick();
}
