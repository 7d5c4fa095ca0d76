package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.MobileTrackerResult;

/**
 * This interface should be implemented by all mobile tracker result method handlers.
 * {@link #onResult(MobileTrackerResult)} must be defined.
 */
public interface iOnMobileTrackerResult {
    /**
     * Called with the finished mobile tracker result; the parameter is typed to
     * MobileTrackerResult.
     */
    void onResult(MobileTrackerResult trackerData);
}
