/*
 * Appends Vungle interceptor calls to two SDK members. VungleWebClient.onPageFinished(WebView,
 * String) hands over the client's advertisement and placement, and the Advertisement(JsonObject)
 * constructor hands over the JSON text. Neither hook checks the jar's class list first. Each class
 * is returned and recorded in transformedClasses whether or not it was frozen.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import javassist.ClassPool
import javassist.CtClass
import javassist.bytecode.Descriptor

internal class VungleInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = setOf(
            vungleWebClient,
            vungleAdvertisement
        )

    override val network: MediationNetwork
        get() = MediationNetwork.VUNGLE

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val transformedClassesList = mutableListOf<CtClass>()

        /**
         * com.vungle.warren.ui.view.VungleWebClient.onPageFinished
         *
         * Appended:
         * VungleInterceptor.INSTANCE.processAd(advertisement, placement);
         */
        pool.get(vungleWebClient)?.let { vungleWebClientCt ->
            if (!vungleWebClientCt.isFrozen) {
                // Matches the exact parameter types, so only the (WebView, String) overload is
                // hooked.
                val onPageFinished = vungleWebClientCt.getDeclaredMethod(
                    "onPageFinished",
                    arrayOf(pool.get("android.webkit.WebView"), pool.get("java.lang.String"))
                )

                // Javassist source cannot refer to local variables of the original method by name,
                // so advertisement and placement resolve to fields of VungleWebClient when the
                // snippet compiles.
                onPageFinished?.insertAfter(
                    """com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.processAd(advertisement, placement);"""
                )
            }
            transformedClassesList.add(vungleWebClientCt)
            transformedClasses.add(vungleWebClient)
        }

        /**
         * com.vungle.warren.model.Advertisement.Advertisement(JsonObject json)
         *
         * Appended:
         * VungleInterceptor.INSTANCE.saveAdJson(json.toString());
         */
        pool.get(vungleAdvertisement)?.let { advertisementCt ->
            if (!advertisementCt.isFrozen) {
                pool.get("com.google.gson.JsonObject").let { jsonObjectCT ->
                    // Advertisement(JsonObject) constructor
                    val constructor = advertisementCt.getConstructor(Descriptor.ofConstructor(arrayOf(jsonObjectCT)))

                    // On a constructor, insertAfter code runs once the constructor body has
                    // completed, so the JSON is saved only for objects built without an exception.
                    constructor?.let {
                        // javassist keeps no parameter names: $1 is the JsonObject argument.
                        method -> method.insertAfter("""com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.saveAdJson($1.toString());""")
                    }
                }
            }

            transformedClassesList.add(advertisementCt)
            transformedClasses.add(vungleAdvertisement)
        }

        return transformedClassesList
    }
}

private const val vungleAdvertisement = "com.vungle.warren.model.Advertisement"
private const val vungleWebClient = "com.vungle.warren.ui.view.VungleWebClient"
