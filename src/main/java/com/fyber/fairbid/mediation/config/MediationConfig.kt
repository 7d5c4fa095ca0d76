package com.fyber.fairbid.mediation.config

import app.mediation.SdkConfiguration
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration

/** The mediation config in use: the SDK configuration, the exchange's data and the ad-transparency section. */
class MediationConfig {
    @Volatile
    var sdkConfiguration: SdkConfiguration = SdkConfiguration()

    @Volatile
    var exchangeData: Map<String, Any?> = emptyMap()

    @Volatile
    var adTransparencyConfiguration: AdTransparencyConfiguration = AdTransparencyConfiguration.e
}
