package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import java.util.concurrent.ConcurrentHashMap
import javassist.ClassPool
import javassist.CtClass

/**
 * Rewrites one network's SDK classes so that they hand their ad data to the runtime interceptors.
 */
abstract class Injector {
    /** The classes that must all be rewritten for the network to count as fully transformed. */
    abstract val classesToTransform: Set<String>

    abstract val network: MediationNetwork

    /** Names of the classes rewritten so far; jars are transformed in parallel. */
    protected val transformedClasses: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Only names in classesToTransform count, so extra rewritten classes do not matter. An empty
     * set counts as fully transformed.
     */
    open val isNetworkFullyTransformed: Boolean
        get() = transformedClasses.containsAll(classesToTransform)

    /**
     * Rewrites the classes of one jar, given by their entry names ("a.b.C.class"), and returns the
     * changed classes.
     */
    abstract fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass>
}
