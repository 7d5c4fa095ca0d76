package com.fyber.fairbid.ads.banner;

/** SMART fits the screen's width; MREC is the 300x250 medium rectangle. */
public enum BannerSize {
    SMART, MREC
}
