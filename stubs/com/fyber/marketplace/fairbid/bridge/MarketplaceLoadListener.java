// Stand-in for the exchange's ad SDK bridge: told how a load ended.
package com.fyber.marketplace.fairbid.bridge;

public interface MarketplaceLoadListener<T> {
    void onLoad(T ad);

    void onLoadFailed(String message);
}
