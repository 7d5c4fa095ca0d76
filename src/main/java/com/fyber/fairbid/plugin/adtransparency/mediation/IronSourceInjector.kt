/*
 * Scans the IronSource controller classes in the jar and chooses edits by class shape rather than
 * by fixed names. A controller that extends WebView gets a JavaScript bridge, hooks on
 * single-String void methods and hooks in its nested handlers, but only when at least two nested
 * handlers exist. Any other controller gets hooks on its messageHandler methods. The network
 * counts as fully transformed only when one pass edits exactly four classes.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import java.util.concurrent.atomic.AtomicBoolean

class IronSourceInjector : Injector() {
    /**
     * Written at the end of each transform call and read by isNetworkFullyTransformed.
     */
    private val fullyTransformed = AtomicBoolean(false)

    /**
     * Prepends a call passing the class name, method name and first two arguments to every
     * messageHandler overload. Returns null when none exist, so the caller adds nothing.
     */
    private fun transformMessageHandler(ctClass: CtClass): CtClass? {
        var foundFunctionOfInterest = false

        ctClass.declaredMethods.filter { it.name == "messageHandler" }.forEach {
            val sourceClass = ctClass.name

            it.insertBefore(
                """{
                        com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptMessage("$sourceClass", "${it.name}", @1, @2);
                    }""".trimIndent().toJavassist(),
            )

            foundFunctionOfInterest = true
        }

        return if (foundFunctionOfInterest) {
            ctClass
        } else {
            null
        }
    }

    /**
     * Edits are gathered as deferred lambdas and applied only when two or more are found. A
     * WebView subclass with fewer matching nested handlers stays untouched, and the method returns
     * an empty set.
     */
    private fun transformWebControllerRelatedClasses(
        tentativeWebController: CtClass,
        pool: ClassPool,
    ): Set<CtClass> {
        val webViewClientCtClass = pool.getOrNull("android.webkit.WebViewClient")

        val foundClassesTransformers = mutableListOf<() -> CtClass?>()

        val foundClasses = mutableSetOf<CtClass>()
        tentativeWebController.nestedClasses.forEach { innerCtClass ->

            val subTypeOf = innerCtClass.subtypeOf(webViewClientCtClass)

            // A nested WebViewClient subclass yields at most one edit, for its first
            // onPageFinished. Any other nested class yields one edit per onShowInterstitialSuccess
            // overload.
            if (subTypeOf) {
                innerCtClass.declaredMethods.firstOrNull { it.name == "onPageFinished" }
                    ?.also { onPageFinishedMethod ->
                        foundClassesTransformers.add {
                            transformOp {
                                // @1 -> WebView; @2 -> String (url)
                                onPageFinishedMethod.insertBefore(
                                    """{
                                            com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.onPageFinished("${innerCtClass.name}", "${onPageFinishedMethod.name}", @1, @2);
                                        }""".trimIndent().toJavassist(),
                                )

                                return@transformOp innerCtClass
                            }
                        }
                    }
            } else {
                innerCtClass.declaredMethods.filter { it.name == "onShowInterstitialSuccess" }
                    .forEach {
                        foundClassesTransformers.add {
                            transformOp {
                                it.insertBefore(
                                    """{
                                        com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptInterface("${innerCtClass.name}", "${it.name}", @1, a);
                                    }""".trimIndent().toJavassist(),
                                )

                                return@transformOp innerCtClass
                            }
                        }
                    }
            }
        }

        // we'll only modify these ctclasses if at least 2 functions of interest are found
        if (foundClassesTransformers.size >= 2) {

            // force add JSBridge to the WebView
            tentativeWebController.declaredConstructors.forEach {
                // Each constructor registers a LoadListener named FairBidBridge after its body, so
                // every controller instance exposes it to page JavaScript.
                it.insertAfter(
                    """{
                            this.addJavascriptInterface(new com.fyber.fairbid.adtransparency.interceptors.Interceptor.LoadListener(), "FairBidBridge");
                        }""".toJavassist(),
                )
            }

            // hook every void method taking a single String argument
            tentativeWebController.declaredMethods.forEach {
                // For example, void load(String) is hooked, while load(String, int) and String
                // load(String) are not. The parameter is matched by simple name only.
                if (it.parameterTypes.size == 1) {
                    val firstParam = it.parameterTypes.first()
                    if (firstParam.simpleName == "String" && it.returnType == CtClass.voidType) {
                        it.insertBefore(
                            """{
                                com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.injectJavascript("${tentativeWebController.name}", "${it.name}", @1);
                            }""".trimIndent().toJavassist(),
                        )
                    }
                }
            }

            foundClasses.add(tentativeWebController)

            // The deferred nested-class edits run only here, and each returned class joins the
            // controller in the result.
            foundClassesTransformers.forEach {
                it()?.also { t ->
                    foundClasses.add(t)
                }
            }
        }

        return foundClasses
    }

    /**
     * Runs the block at once; it only provides a label for the deferred edits to return from.
     */
    private fun transformOp(block: () -> CtClass?): CtClass? {
        return block()
    }

    override val classesToTransform: Set<String> get() {
        // allowed empty! iron source goes through a different flow for injection
        return emptySet()
    }

    override val network: MediationNetwork get() = MediationNetwork.IRONSOURCE

    override val isNetworkFullyTransformed: Boolean get() {
        return fullyTransformed.get()
    }

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>,
    ): List<CtClass> {

        val foundClasses = mutableSetOf<CtClass>()

        val webViewCtClass = pool.getOrNull("android.webkit.WebView")

        allClassesInJar
            .filter {
                it.startsWith("com.ironsource.sdk.controller")
            }
            .map {
                // For example, com.ironsource.sdk.controller.X.class becomes
                // com.ironsource.sdk.controller.X.
                it.substringBefore(".class")
            }.forEach { className ->
                val ctClass = pool[className]
                // A class already in the result, such as a nested class edited through its
                // controller, is skipped so its hooks are not inserted twice.
                if (ctClass.isFrozen.not() && !foundClasses.contains(ctClass)) {
                    if (ctClass.subtypeOf(webViewCtClass)) {
                        foundClasses.addAll(
                            transformWebControllerRelatedClasses(
                                ctClass,
                                pool,
                            ),
                        )
                    } else {
                        transformMessageHandler(ctClass)?.let { foundClasses.add(it) }
                    }
                }
            }

        // For example, a controller plus two nested classes plus one messageHandler class makes
        // four and sets the flag, while three or five leave it false.
        fullyTransformed.set(foundClasses.size == 4)

        return foundClasses.toList()
    }
}
