package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import ec.e_2
import ec.i_2

internal class MintegralInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = setOf(
            campaignUnit,
            mbRewardedVideoActivity
        )

    override val network: MediationNetwork
        get() = MediationNetwork.MINTEGRAL

    override fun transform(
        pool: e_2,
        allClassesInJar: List<String>
    ): List<i_2> {
        val transformedClassesList = mutableListOf<i_2>()

        // The class is only taken from the pool when some jar entry name contains it, so jars
        // without Mintegral add nothing to the result.
        if (allClassesInJar.any { it.contains(campaignUnit) }) {
            val campaignUnitCt = pool.h(campaignUnit)
            if (!campaignUnitCt.C()) {
                for (method in campaignUnitCt.o()) {
                    // Only the two-argument overload declared in this class itself matches;
                    // inherited or other overloads of the same name are left alone.
                    if (method.d() == "parseCampaignUnit"
                        && method.i().size == 2
                        && method.i()[0].y() == "JSONObject"
                        && method.i()[1].y() == "String"
                        && method.u() == campaignUnitCt
                    ) {
                        // Replace the body of parseCampaignUnit(JSONObject, String) with a call to the interceptor
                        val campaignUnitClassName = campaignUnitCt.w()
                        val methodName = method.d()
                        // @1 and @2 are the method's first and second arguments, so the
                        // interceptor gets the JSON and the string it was called with, plus the
                        // class and method names for its own use.
                        method.p(
                            """{
                            com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.parseCampaignUnit("$campaignUnitClassName", "$methodName", @1, @2);
                        }""".trimIndent().toJavassist()
                        )
                    }
                }
            }

            // The class is added even when the check on line 28 fails and no method was changed,
            // so it is returned whenever its name is in the jar.
            transformedClassesList.add(campaignUnitCt)
            transformedClasses.add(campaignUnit)
        }

        if (allClassesInJar.any { it.contains("com.mbridge.msdk.reward.player.MBRewardVideoActivity") }) {
            val baseRewardVideoActivity = pool.h("com.mbridge.msdk.reward.player.MBRewardVideoActivity")

            if (!baseRewardVideoActivity.C()) {
                // Register the instance id to unit id mapping before onCreate runs
                baseRewardVideoActivity.o().firstOrNull { it.d() == "onCreate" }?.let { onCreate ->
                    onCreate.l(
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
