/*
 * Instruments two Mintegral SDK classes with Javassist so an interceptor receives campaign data.
 * For each target, transform first checks the jar's class list and loads the class from the pool.
 * It inserts code only while the class is not frozen. It then returns the CtClass and records its
 * name in transformedClasses even when nothing was inserted. The two targets are handled
 * independently, so a jar holding just one of them still gets that one.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

internal class MintegralInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = setOf(
            campaignUnit,
            mbRewardedVideoActivity
        )

    override val network: MediationNetwork
        get() = MediationNetwork.MINTEGRAL

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val transformedClassesList = mutableListOf<CtClass>()

        // Substring match on each jar entry, so an entry such as
        // com.mbridge.msdk.foundation.entity.CampaignUnit.class counts as present.
        if (allClassesInJar.any { it.contains(campaignUnit) }) {
            val campaignUnitCt = pool.get(campaignUnit)
            // Javassist cannot edit a frozen class, so insertion is skipped here, but the class is
            // still returned below.
            if (!campaignUnitCt.isFrozen) {
                for (method in campaignUnitCt.declaredMethods) {
                    // Parameter types are compared by simple name only, and the loop does not stop
                    // at the first hit, so every declared overload that passes this filter is
                    // hooked.
                    if (method.name == "parseCampaignUnit"
                        && method.parameterTypes.size == 2
                        && method.parameterTypes[0].simpleName == "JSONObject"
                        && method.parameterTypes[1].simpleName == "String"
                        && method.declaringClass == campaignUnitCt
                    ) {
                        // Hand parseCampaignUnit(JSONObject, String)'s arguments to the interceptor after it runs
                        val campaignUnitClassName = campaignUnitCt.name
                        val methodName = method.name
                        // insertAfter code runs only when the method returns normally, and the
                        // class and method names are written into the call as string literals at
                        // build time.
                        method.insertAfter(
                            """{
                            com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.parseCampaignUnit("$campaignUnitClassName", "$methodName", @1, @2);
                        }""".trimIndent().toJavassist()
                        )
                    }
                }
            }

            transformedClassesList.add(campaignUnitCt)
            transformedClasses.add(campaignUnit)
        }

        if (allClassesInJar.any { it.contains("com.mbridge.msdk.reward.player.MBRewardVideoActivity") }) {
            val baseRewardVideoActivity = pool.get("com.mbridge.msdk.reward.player.MBRewardVideoActivity")

            if (!baseRewardVideoActivity.isFrozen) {
                // Register the instance id to unit id mapping before onCreate runs
                baseRewardVideoActivity.declaredMethods.firstOrNull { it.name == "onCreate" }?.let { onCreate ->
                    onCreate.insertBefore(
                        """
                        if (this.r != null) {
                            com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.addInstanceIdToUnitIdMapping(this.a, this.r.getEndScreenUrl());
                        } else {
                            com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.addInstanceIdToUnitIdMapping(this.a, this.t);
                        }
                    """.trimIndent().toJavassist()
                    )
                }
            }

            transformedClassesList += baseRewardVideoActivity
            transformedClasses.add(mbRewardedVideoActivity)
        }

        return transformedClassesList
    }

}

private const val campaignUnit = "com.mbridge.msdk.foundation.entity.CampaignUnit"
private const val mbRewardedVideoActivity = "com.mbridge.msdk.reward.player.MBRewardVideoActivity"
