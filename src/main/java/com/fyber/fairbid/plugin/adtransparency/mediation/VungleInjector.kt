package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import ec.e_2
import ec.i_2
import fc.s_2

internal class VungleInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = setOf(
            vungleWebClient,
            vungleAdvertisement
        )

    override val network: MediationNetwork
        get() = MediationNetwork.VUNGLE

    override fun transform(
        pool: e_2,
        allClassesInJar: List<String>
    ): List<i_2> {
        val transformedClassesList = mutableListOf<i_2>()

        /**
         * com.vungle.warren.ui.view.VungleWebClient.onPageFinished
         *
         * Body replaced with:
         * VungleInterceptor.INSTANCE.processAd(advertisement, placement);
         */
        pool.h(vungleWebClient)?.let { vungleWebClientCt ->
            if (!vungleWebClientCt.C()) {
                // Looks up onPageFinished(WebView, String) specifically; when none is found the
                // class is still recorded below.
                val onPageFinished = vungleWebClientCt.n(
                    "onPageFinished",
                    arrayOf(pool.h("android.webkit.WebView"), pool.h("java.lang.String"))
                )

                // The new body passes the instance fields advertisement and placement, so they
                // must exist on the class.
                onPageFinished?.p(
                    """com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.processAd(advertisement, placement);"""
                )
            }
            // Added regardless of whether the check on line 285 passed or onPageFinished was
            // found.
            transformedClassesList.add(vungleWebClientCt)
            transformedClasses.add(vungleWebClient)
        }

        /**
         * com.vungle.warren.model.Advertisement.Advertisement(JsonObject json)
         *
         * Body replaced with:
         * VungleInterceptor.INSTANCE.saveAdJson(json.toString());
         */
        pool.h(vungleAdvertisement)?.let { advertisementCt ->
            if (!advertisementCt.C()) {
                pool.h("com.google.gson.JsonObject").let { jsonObjectCT ->
                    // Advertisement(JsonObject) constructor
                    val constructor = advertisementCt.k(s_2.k(arrayOf(jsonObjectCT)))

                    constructor?.let {
                        // The body refers to the argument as json, so the parameter must be
                        // reachable under that name.
                        method -> method.p("""com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.saveAdJson(json.toString());""")
                    }
                }
            }

            // Added even when the constructor was not found and nothing in the class changed.
            transformedClassesList.add(advertisementCt)
            transformedClasses.add(vungleAdvertisement)
        }

        return transformedClassesList
    }
}

private const val vungleAdvertisement = "com.vungle.warren.model.Advertisement"
private const val vungleWebClient = "com.vungle.warren.ui.view.VungleWebClient"
