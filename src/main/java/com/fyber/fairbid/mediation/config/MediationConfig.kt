package com.fyber.fairbid.mediation.config

import app.mediation.SdkConfiguration

/** The mediation config in use: the SDK configuration and the exchange's data. */
class MediationConfig {
    @Volatile
    var sdkConfiguration: SdkConfiguration = SdkConfiguration()

    @Volatile
    var exchangeData: Map<String, Any?> = emptyMap()
}
