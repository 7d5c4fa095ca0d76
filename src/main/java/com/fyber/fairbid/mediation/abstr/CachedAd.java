package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;

/** A fetched ad held by its network until it is shown. */
public interface CachedAd {
    /**
     * Checked before show. An unavailable ad gets a NOT_READY display instead.
     */
    boolean isAvailable();

    AdDisplay show();
}
