// Stand-in for the exchange's ad SDK bridge: told what happens to a shown full-screen ad.
package com.fyber.marketplace.fairbid.bridge;

public interface MarketplaceDisplayListener {
    void onShow();

    void onClick();

    /** A rewarded ad's reward; before the close. */
    default void onReward() {
    }

    void onClose();
}
