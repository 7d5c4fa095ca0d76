package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/** The host's listener of its banners: the load, show, click, request start and errors. */
public interface BannerListener {
    /**
     * Placement ids come in the string form that Banner.destroy parses.
     */
    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
