package com.fyber.fairbid.ads

import android.app.Activity
import app.mediation.FairBidStartOptions
import app.mediation.OpeningMethod
import app.mediation.ServiceLocator
import app.mediation.TestSuitePopupController
import com.fyber.fairbid.internal.Logger

/** The host app's start of the SDK. */
object FairBid {
    /**
     * Starts mediation for the app id; the config is fetched and the networks started in the background. A second start
     * does nothing. Gives the start options, whose mute and auto-requesting settings the host may change later.
     */
    @JvmStatic
    fun start(appId: String, activity: Activity): FairBidStartOptions? = try {
        val locator = ServiceLocator.instance
        // A second call only logs: its appId is ignored and the options of the first start are
        // returned.
        if (locator.fairBidState.isFairBidSdkStartedOrStarting()) {
            Logger.info("FairBid is already started")
        } else {
            // Contexts and app id are set before mediationManager.start, so they are in place when
            // the start begins.
            locator.contextRef.setApplicationContext(activity)
            locator.contextRef.setForegroundActivity(activity)
            locator.startOptions.appId = appId
            locator.mediationManager.start()
        }
        locator.startOptions
    } catch (e: Exception) {
        // Any exception is logged and gives null instead of reaching the host app.
        Logger.error("FairBid - The start failed", e)
        null
    }

    /** Opens the test suite over [activity]; before the SDK has started it only warns. */
    @JvmStatic
    fun showTestSuite(activity: Activity) = TestSuitePopupController.openTestSuite(activity, OpeningMethod.API)
}
