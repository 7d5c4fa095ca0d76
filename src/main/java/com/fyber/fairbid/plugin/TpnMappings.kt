package com.fyber.fairbid.plugin

/**
 * The Maven group:name of each network SDK that the plugin rewrites, with its network.
 */
object TpnMappings {
    /**
     * Each group:name must appear once. TpnInfoCollector takes the first pair that matches a
     * dependency, and first throws if none matches.
     */
    val packageToTpn: List<Pair<String, MediationNetwork>> = listOf(
        "com.applovin:applovin-sdk" to MediationNetwork.APPLOVIN,
        "com.chartboost:chartboost-sdk" to MediationNetwork.CHARTBOOST,
        "com.ironsource.sdk:mediationsdk" to MediationNetwork.IRONSOURCE,
        "com.mbridge.msdk.oversea:reward" to MediationNetwork.MINTEGRAL,
        "com.unity3d.ads:unity-ads" to MediationNetwork.UNITYADS,
        "com.vungle:publisher-sdk-android" to MediationNetwork.VUNGLE,
        "com.pangle.global:ads-sdk" to MediationNetwork.PANGLE,
    )
}
