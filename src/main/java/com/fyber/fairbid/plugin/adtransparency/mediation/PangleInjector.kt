package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import ec.e_2
import ec.i_2
import ec.o_2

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
        pool: e_2,
        allClassesInJar: List<String>
    ): List<i_2> {
        val transformedClassesSet: MutableSet<i_2> = mutableSetOf()

        // These two classes are changed without checking allClassesInJar, unlike the classes found
        // below.
        val pangleAdMetadataClassA = pool.h(PANGLE_AD_METADATA_CLASS_A)
        // The added getters return fields f and h; the show() body built in transformOp depends on
        // getAds() and getJson().
        pangleAdMetadataClassA.b(o_2.a("public java.util.List getAds() { return f; }", pangleAdMetadataClassA))
        pangleAdMetadataClassA.b(o_2.a("public java.lang.String getJson() { return h; }", pangleAdMetadataClassA))
        transformedClassesSet += pangleAdMetadataClassA

        val pangleAdMetadataClassP = pool.h(PANGLE_AD_METADATA_CLASS_P)
        // Adds getAdSlot() so the show() body can read the slot's code id from the first ad.
        pangleAdMetadataClassP.b(o_2.a("public com.bytedance.sdk.openadsdk.AdSlot getAdSlot() { return ac; }", pangleAdMetadataClassP))
        transformedClassesSet += pangleAdMetadataClassP

        val pangleRewardedClass = pool.k("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")
        val pangleInterstitialClass = pool.k("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")

        // Class names come from entries under the reward package with everything from the last
        // ".class" removed, e.g. "com.bytedance.sdk.openadsdk.component.reward.h.class" becomes
        // "com.bytedance.sdk.openadsdk.component.reward.h".
        allClassesInJar.filter { path ->
            path.startsWith("com.bytedance.sdk.openadsdk.component.reward")
        }.map {
            it.substringBeforeLast(".class")
        }.forEach { className ->
            val ct = pool.h(className)

            if (!ct.C()) {
                when {
                    // The rewarded check runs first, so a class matching both types is handled as
                    // rewarded only.
                    ct.H(pangleRewardedClass) -> {
                        transformedClassesSet.addAll(transformOp(ct, "rewarded"))
                        // This records the name of every class in the set, including the two
                        // metadata classes, each time an ad class matches.
                        transformedClassesSet.forEach {
                            transformedClasses += it.w()
                        }
                    }
                    ct.H(pangleInterstitialClass) -> {
                        transformedClassesSet.addAll(transformOp(ct, "interstitial"))
                        transformedClassesSet.forEach {
                            transformedClasses += it.w()
                        }
                    }
                }
            }
        }

        return transformedClassesSet.toList()
    }

    private val transformOp = { adClass: i_2, adType: String ->
        val transformed = mutableSetOf<i_2>()

        /**
         * Replace the body of show(Activity) with an interceptor call
         */
        val showMethod = adClass.o().firstOrNull {
            (it.d() == "show") && it.i()?.let { params ->
                params.size == 1 && params[0].w() == "android.app.Activity"
            } == true
        }

        if (showMethod != null) {

            // The new body reads field b and casts its first ad to model.p, so it expects b to
            // hold at least one ad of that type.
            val methodBody = """{
                       com.bytedance.sdk.openadsdk.core.model.p ad = (com.bytedance.sdk.openadsdk.core.model.p)b.getAds().get(0);
                       com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor.INSTANCE.capture(ad.getAdSlot().getCodeId(), "$adType", b.getJson());
                    }""".trimIndent().toJavassist()
            showMethod.p(methodBody)

            // An ad class without a matching show method adds nothing to the result.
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
