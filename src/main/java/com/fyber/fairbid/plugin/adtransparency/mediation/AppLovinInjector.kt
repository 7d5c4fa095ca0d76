/*
 * Instruments one AppLovin SDK dispatcher class so that, when its display callback runs with a
 * listener and an ad, the ad's original full JSON response goes to the AppLovin interceptor first.
 * transform looks the class up in the Javassist pool, prepends the hook, then records the class
 * both in the returned list and in transformedClasses.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

private const val adCallbackDispatcher = "com.applovin.impl.sdk.utils.n"

class AppLovinInjector : Injector() {
    override val classesToTransform: Set<String> get() {
        return setOf(adCallbackDispatcher)
    }

    override val network: MediationNetwork get() = MediationNetwork.APPLOVIN

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>,
    ): List<CtClass> {
        val foundClasses = mutableListOf<CtClass>()

        val adCallbackDispatcherCtClass = pool[adCallbackDispatcher]

        // Javassist cannot edit a frozen class, so one is left alone and the returned list stays
        // empty.
        if (adCallbackDispatcherCtClass.isFrozen.not()) {
            val method = adCallbackDispatcherCtClass.getDeclaredMethod(
                "a",
                arrayOf(
                    pool["com.applovin.sdk.AppLovinAdDisplayListener"], // $1 listener
                    pool["com.applovin.sdk.AppLovinAd"], // $2 object
                ),
            )

            // The hook runs before the original body and acts only when the ad argument is an
            // AppLovinAdImpl; other ad objects pass through unchanged.
            method?.insertBefore(
                """
                            if (@2 instanceof com.applovin.impl.sdk.ad.AppLovinAdImpl) {
                                com.applovin.impl.sdk.ad.AppLovinAdImpl castAd = (com.applovin.impl.sdk.ad.AppLovinAdImpl) @2;
                                org.json.JSONObject fullResponse = castAd.getOriginalFullResponse();
                                com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor.INSTANCE.processAd(fullResponse);
                            }
                """.trimIndent().toJavassist(),
            )

            foundClasses.add(adCallbackDispatcherCtClass)
            transformedClasses.add(adCallbackDispatcher)
        }

        return foundClasses
    }
}
