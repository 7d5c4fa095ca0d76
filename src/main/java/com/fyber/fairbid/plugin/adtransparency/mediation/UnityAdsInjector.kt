package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import ec.e_2
import ec.i_2
import ec.v_2

internal class UnityAdsInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = emptySet()

    /**
     * Counts as fully transformed once any webview class had a method replaced, since
     * classesToTransform is empty.
     */
    override val isNetworkFullyTransformed
        get() = transformedClasses.isNotEmpty()

    override val network: MediationNetwork
        get() = MediationNetwork.UNITYADS

    override fun transform(
        pool: e_2,
        allClassesInJar: List<String>
    ): List<i_2> {
        val transformedClassesList = mutableListOf<i_2>()

        allClassesInJar.filter { path ->
            path.startsWith("com.unity3d.services.core.webview")
        }.map {
            // Trims from the last ".class", e.g. "com.unity3d.services.core.webview.X.class"
            // becomes "com.unity3d.services.core.webview.X".
            it.substringBeforeLast(".class")
        }.forEach { className ->
            val ct = pool.h(className)

            // A class is recorded only when transformOp changed a method in it; classes without a
            // matching method are left out of the result.
            if (!ct.C() && transformOp(ct)) {
                transformedClasses.add(ct.w())
                transformedClassesList.add(ct)
            }
        }

        return transformedClassesList
    }

    private val transformOp: (i_2) -> Boolean = transformOp@{ webViewAppClass: i_2 ->

        /**
         * Looks for a method taking (Enum, Enum, Object[]) that passes the modifier check
         * and replaces its body with:
         * UnityAdsInterceptor.INSTANCE.captureEvent(param1, param2, param3);
         */
        val method = webViewAppClass.o()?.firstOrNull { method ->
            method.i()?.let { params ->
                // param1, param2 are Enum; param3 is Object[]
                params.size == 3 && params[0].w() == "java.lang.Enum" && params[1].w() == "java.lang.Enum" &&
                        params[2].w() == "java.lang.Object[]" && !v_2.a(method.c())
            } == true
        }

        if (method != null) {

            val methodBody = """{
                           com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor.INSTANCE.captureEvent(@1, @2, @3);
                        }""".trimIndent().toJavassist()
            method.p(methodBody)

            return@transformOp true
        }

        return@transformOp false
    }
}
