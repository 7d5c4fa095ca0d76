package com.fyber.fairbid.adapters;

import app.mediation.PricePointListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

/**
 * The bridge between the app's own APS integration and the SDK's Amazon adapter. The app sets the slot loader
 * ({@link #c}) that loads APS slots; a bid it gets for a slot goes to the ad waiting for it in {@link #a}, or, when
 * none waits yet, into {@link #b} for the slot's next fetch. Bids are (bid info, encoded price point).
 */
public final class APSAdapter {
    /** Loads the APS slots of each ad type. */
    public interface SlotLoader {
        void loadAPSBannerSlot(String slotUuid, int width, int height);

        void loadAPSInterstitialSlot(String slotUuid);

        void loadAPSRewardedSlot(String slotUuid);
    }

    /** The ads waiting for a bid, by slot UUID. */
    public static final Map<String, PricePointListener> a = new ConcurrentHashMap<>();

    /** The bids that came before their slot was fetched, by slot UUID. */
    public static final Map<String, Pair<String, String>> b = new ConcurrentHashMap<>();

    /** The app's slot loader; null until the app sets it. */
    public static volatile SlotLoader c;

    /**
     * No instances; all state is static and shared by the whole process, and the maps reject null
     * keys and values.
     */
    private APSAdapter() {
    }

    /**
     * Reads the volatile c, so a loader set on another thread is seen; gives null until the app
     * sets one.
     */
    public static SlotLoader getSlotLoader() {
        return c;
    }
}
