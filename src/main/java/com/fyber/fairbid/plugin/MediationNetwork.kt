package com.fyber.fairbid.plugin

/**
 * The networks whose SDK classes the plugin rewrites. canonicalName names the network's field in the
 * generated InjectionStatus class, so it is a Java identifier; tpnName is the value the
 * failIfInjectionProblemWithNetwork property takes to fail the build for this network.
 */
enum class MediationNetwork(val canonicalName: String, val tpnName: String) {
    /**
     * Changing canonicalName renames the network's field in the generated InjectionStatus class.
     */
    APPLOVIN("applovin", "AppLovin"),
    CHARTBOOST("chartboost", "Chartboost"),
    IRONSOURCE("ironsource", "IronSource"),
    MINTEGRAL("mintegral", "Mintegral"),
    UNITYADS("unityads", "UnityAds"),
    VUNGLE("vungle", "Vungle"),
    PANGLE("pangle", "Pangle"),
}
