package com.fyber.fairbid.mediation.config

import app.mediation.SdkConfiguration
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration

/** The mediation config in use: the SDK configuration, the exchange's data and the ad-transparency section. */
class MediationConfig {
    /**
     * Each field is replaced as a whole, and volatile lets other threads see the latest assignment
     * without locking.
     */
    @Volatile
    var sdkConfiguration: SdkConfiguration = SdkConfiguration()

    @Volatile
    var exchangeData: Map<String, Any?> = emptyMap()

    /**
     * Starts as DISABLED, so readers never see null before a config sets one.
     */
    @Volatile
    var adTransparencyConfiguration: AdTransparencyConfiguration = AdTransparencyConfiguration.DISABLED

    /** Whether the SDK may offer the test suite in a popup when it finds issues ("test_suite_popup_enabled"). */
    @Volatile
    var isTestSuitePopupEnabled: Boolean = true

    /** Completes once the config has been loaded. */
    val loadedFuture: SettableFuture<Boolean> = SettableFuture.create()
}
