/*
 * Hooks the show method of Chartboost's rewarded and interstitial ad classes so that the
 * interceptor receives the ad type and a value read through the ad's internal API object. Each
 * class is handled on its own: if one is frozen it is skipped while the other may still be edited.
 * Every edited class is both returned and added to transformedClasses.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import javassist.ClassPool
import javassist.CtClass

class ChartboostInjector : Injector() {
    override val classesToTransform: Set<String> get() {
        return setOf(
            rewardedClass,
            interstitialClass,
        )
    }

    override val network: MediationNetwork get() = MediationNetwork.CHARTBOOST

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>,
    ): List<CtClass> {
        val foundClasses = mutableListOf<CtClass>()

        val rewardedCtClass = pool[rewardedClass]
        // A frozen class can no longer be modified by Javassist, so this check guards the edit.
        if (rewardedCtClass.isFrozen.not()) {
            // insertAfter places the code at each normal return of show, so the interceptor runs
            // only after show completes without throwing.
            rewardedCtClass.getDeclaredMethod("show")?.insertAfter(
                """
                    com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(
                        com.fyber.fairbid.internal.Constants.AdType.REWARDED,
                        ((com.chartboost.sdk.impl.i)(this.getApi().a.f)).i.a
                    );
                """.trimIndent(),
            )

            foundClasses.add(rewardedCtClass)
            transformedClasses.add(rewardedClass)
        }

        // Same edit as the rewarded class, differing only in the AdType constant passed.
        val interstitialCtClass = pool[interstitialClass]
        if (interstitialCtClass.isFrozen.not()) {
            interstitialCtClass.getDeclaredMethod("show")?.insertAfter(
                """
                    com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(
                        com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL,
                        ((com.chartboost.sdk.impl.i)(this.getApi().a.f)).i.a
                    );
                """.trimIndent(),
            )

            foundClasses.add(interstitialCtClass)
            transformedClasses.add(interstitialClass)
        }

        return foundClasses
    }
}

/**
 * These fully qualified names serve both the pool lookups and the set returned by
 * classesToTransform.
 */
const val interstitialClass = "com.chartboost.sdk.ads.Interstitial"
const val rewardedClass = "com.chartboost.sdk.ads.Rewarded"
