/*
 * Appends a Unity Ads interceptor call to webview classes found by method signature rather than by
 * name, so classesToTransform is empty. transform scans every jar entry under
 * com.unity3d.services.core.webview. In each non-frozen class it hooks the first concrete declared
 * method taking (Enum, Enum, Object[]). Only classes where such a method was hooked are returned
 * and recorded.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import javassist.Modifier

internal class UnityAdsInjector : Injector() {

    override val classesToTransform: Set<String>
        get() = emptySet()

    /**
     * True once at least one class was hooked, so with zero matches the network counts as not
     * transformed.
     */
    override val isNetworkFullyTransformed
        get() = transformedClasses.isNotEmpty()

    override val network: MediationNetwork
        get() = MediationNetwork.UNITYADS

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val transformedClassesList = mutableListOf<CtClass>()

        allClassesInJar.filter { path ->
            path.startsWith("com.unity3d.services.core.webview")
        }.map {
            it.substringBeforeLast(".class")
        }.forEach { className ->
            val ct = pool.get(className)

            // The && short-circuits, so transformOp never touches a frozen class.
            if (!ct.isFrozen && transformOp(ct)) {
                transformedClasses.add(ct.name)
                transformedClassesList.add(ct)
            }
        }

        return transformedClassesList
    }

    /**
     * Returns true only when a matching method was found and code was appended, and that result
     * decides whether the class is recorded.
     */
    private val transformOp: (CtClass) -> Boolean = transformOp@{ webViewAppClass: CtClass ->

        /**
         * Looks for a method taking (Enum, Enum, Object[]) that passes the modifier check
         * and appends to it:
         * UnityAdsInterceptor.INSTANCE.captureEvent(param1, param2, param3);
         */
        val method = webViewAppClass.declaredMethods?.firstOrNull { method ->
            method.parameterTypes?.let { params ->
                // param1, param2 are Enum; param3 is Object[]
                params.size == 3 && params[0].name == "java.lang.Enum" && params[1].name == "java.lang.Enum" &&
                        params[2].name == "java.lang.Object[]" && !Modifier.isAbstract(method.modifiers)
            } == true
        }

        if (method != null) {

            val methodBody = """{
                           com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor.INSTANCE.captureEvent(@1, @2, @3);
                        }""".trimIndent().toJavassist()
            // Runs after a normal return and passes the method's three arguments unchanged.
            method.insertAfter(methodBody)

            return@transformOp true
        }

        return@transformOp false
    }
}
