// Stand-in for the offer wall ad service's listener: its show, close and show-error events.
package com.fyber.fairbid.ads.offerwall;

public interface OfferWallListener {

    void onShow(String placementId);

    void onClose(String placementId);

    void onShowError(String placementId, OfferWallError error);
}
