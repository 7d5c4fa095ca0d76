package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.MobileTrackerResult;

/**
 * Mobile tracker result handler implementing {@link iOnMobileTrackerResult} and overriding {@link iOnMobileTrackerResult#onResult(MobileTrackerResult)}.
 */
public class OnMobileTrackerResult implements iOnMobileTrackerResult {

    /**
     * Empty body; the mobile tracker result is ignored unless a subclass overrides this method.
     */
    @Override
    public void onResult(MobileTrackerResult mobileData) {

    }

}
