/*
 * Adds getters for fields of two Pangle model classes, then appends an interceptor call to
 * show(Activity) in the SDK's rewarded and interstitial ad classes. The getters are added before
 * any show method is rewritten because the injected show code calls getAds, getJson and getAdSlot.
 * Javassist compiles that code against the classes in the pool, so the getters must already be
 * there. Ad classes are found by scanning the jar's component.reward package and testing each
 * class against PAGRewardedAd and PAGInterstitialAd.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import javassist.CtNewMethod

internal class PangleInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = setOf(
            PANGLE_AD_METADATA_CLASS_A,
            PANGLE_AD_METADATA_CLASS_P,
            PANGLE_REWARDED_AD,
            PANGLE_INTERSTITIAL_AD
        )

    override val network: MediationNetwork
        get() = MediationNetwork.PANGLE

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        // A set, so a class reported by more than one step is returned once.
        val transformedClassesSet: MutableSet<CtClass> = mutableSetOf()

        // These lookups and additions run without a jar or frozen check, so both model classes
        // must resolve in the pool, because ClassPool.get throws NotFoundException otherwise.
        val pangleAdMetadataClassA = pool.get(PANGLE_AD_METADATA_CLASS_A)
        pangleAdMetadataClassA.addMethod(CtNewMethod.make("public java.util.List getAds() { return f; }", pangleAdMetadataClassA))
        pangleAdMetadataClassA.addMethod(CtNewMethod.make("public java.lang.String getJson() { return h; }", pangleAdMetadataClassA))
        transformedClassesSet += pangleAdMetadataClassA

        val pangleAdMetadataClassP = pool.get(PANGLE_AD_METADATA_CLASS_P)
        pangleAdMetadataClassP.addMethod(CtNewMethod.make("public com.bytedance.sdk.openadsdk.AdSlot getAdSlot() { return ac; }", pangleAdMetadataClassP))
        transformedClassesSet += pangleAdMetadataClassP

        val pangleRewardedClass = pool.get("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")
        val pangleInterstitialClass = pool.get("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")

        allClassesInJar.filter { path ->
            path.startsWith("com.bytedance.sdk.openadsdk.component.reward")
        }.map {
            // Turns an entry such as com.bytedance.sdk.openadsdk.component.reward.h.class into the
            // class name com.bytedance.sdk.openadsdk.component.reward.h.
            it.substringBeforeLast(".class")
        }.forEach { className ->
            val ct = pool.get(className)

            if (!ct.isFrozen) {
                // The rewarded test comes first, so a class that is a subtype of both types is
                // hooked as rewarded. subtypeOf is also true for the type itself.
                when {
                    ct.subtypeOf(pangleRewardedClass) -> {
                        transformedClassesSet.addAll(transformOp(ct, "rewarded"))
                        // Records the name of every class collected so far, including the two
                        // model classes.
                        transformedClassesSet.forEach {
                            transformedClasses += it.name
                        }
                    }
                    ct.subtypeOf(pangleInterstitialClass) -> {
                        transformedClassesSet.addAll(transformOp(ct, "interstitial"))
                        transformedClassesSet.forEach {
                            transformedClasses += it.name
                        }
                    }
                }
            }
        }

        return transformedClassesSet.toList()
    }

    /**
     * Returns a set holding adClass when a show(Activity) method was found and hooked, and an
     * empty set otherwise.
     */
    private val transformOp = { adClass: CtClass, adType: String ->
        val transformed = mutableSetOf<CtClass>()

        /**
         * Call the interceptor after show(Activity)
         */
        val showMethod = adClass.declaredMethods.firstOrNull {
            (it.name == "show") && it.parameterTypes?.let { params ->
                params.size == 1 && params[0].name == "android.app.Activity"
            } == true
        }

        if (showMethod != null) {

            // The snippet reads field b of the ad class and takes the first element of b's
            // getAds() list as a model p. It passes that element's slot code id, the ad type
            // string and b's JSON. get(0) expects the list to hold at least one element.
            val methodBody = """{
                       com.bytedance.sdk.openadsdk.core.model.p ad = (com.bytedance.sdk.openadsdk.core.model.p)b.getAds().get(0);
                       com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor.INSTANCE.capture(ad.getAdSlot().getCodeId(), "$adType", b.getJson());
                    }""".trimIndent().toJavassist()
            showMethod.insertAfter(methodBody)

            transformed += adClass
        }

        transformed
    }

    override val isNetworkFullyTransformed: Boolean
        get() = super.isNetworkFullyTransformed
}

private const val PANGLE_AD_METADATA_CLASS_A = "com.bytedance.sdk.openadsdk.core.model.a"
private const val PANGLE_AD_METADATA_CLASS_P = "com.bytedance.sdk.openadsdk.core.model.p"
private const val PANGLE_INTERSTITIAL_AD = "com.bytedance.sdk.openadsdk.component.reward.f"
private const val PANGLE_REWARDED_AD = "com.bytedance.sdk.openadsdk.component.reward.h"
