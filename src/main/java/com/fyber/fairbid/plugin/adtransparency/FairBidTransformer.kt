/*
 * Rewrites classes in ad network jars during an Android build and records the result in a
 * generated class. FairBidTransformer puts every input and referenced jar and directory into one
 * Javassist ClassPool and copies directory inputs unchanged. For each jar it picks at most one
 * network injector. A matching jar is copied, then the injector's changed classes are written into
 * the copy. On any failure the untouched jar is written instead, and the build stops only for one
 * network named by a project property. After each input, InjectionStatus is rebuilt with one
 * boolean per injector and a version string.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.TransformManager
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.mediation.AppLovinInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.ChartboostInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.Injector
import com.fyber.fairbid.plugin.adtransparency.mediation.IronSourceInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.MintegralInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.PangleInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.UnityAdsInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.VungleInjector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.addClasses
import com.fyber.fairbid.plugin.adtransparency.utils.asClassFileName
import com.fyber.fairbid.plugin.adtransparency.utils.getListOfClasses
import com.fyber.fairbid.plugin.adtransparency.utils.getMediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess

import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.Modifier
import javassist.NotFoundException

import javassist.bytecode.ClassFile

import java.io.File
import java.io.IOException

import org.gradle.api.Project

/**
 * Fully qualified name of the class built by generateControllingClass; writeFile puts it in the
 * matching package folder under the "generated" output directory.
 */
const val INJECTION_STATUS_CLASS = "com.fyber.fairbid.InjectionStatus"

/**
 * The transformers set keeps the order it is declared in. When a jar matches several networks, the
 * earliest pair wins, and the same set decides which boolean fields InjectionStatus gets.
 */
@Suppress("UnstableApiUsage")
class FairBidTransformer(
    private val project: Project,
    private val android: BaseExtension,
    private val tpnInfoCollector: TpnInfoCollector
) : Transform() {

    /* Define here which classes are responsible of transforming which packages */
    private val transformers: Set<Pair<MediationNetwork, Injector>> = setOf(
        MediationNetwork.APPLOVIN to AppLovinInjector(),
        MediationNetwork.CHARTBOOST to ChartboostInjector(),
        MediationNetwork.IRONSOURCE to IronSourceInjector(),
        MediationNetwork.MINTEGRAL to MintegralInjector(),
        MediationNetwork.UNITYADS to UnityAdsInjector(),
        MediationNetwork.VUNGLE to VungleInjector(),
        MediationNetwork.PANGLE to PangleInjector()
    )

    /**
     * Through the $name template this value also prefixes every log message.
     */
    override fun getName(): String {
        return "FairBidTransformer"
    }

    /**
     * Defines the type of content that this transform consumes.
     */
    override fun getInputTypes(): Set<QualifiedContent.ContentType> {
        return TransformManager.CONTENT_JARS
    }

    /**
     * This transform should not be incremental.
     */
    override fun isIncremental(): Boolean {
        // Because the transform is not incremental, every run must rewrite all outputs, so
        // transform starts by deleting everything the output provider holds.
        return false
    }

    /**
     * Defines the scopes that the transform will have in its interest.
     */
    override fun getScopes(): Set<QualifiedContent.ScopeType> {
        // The transform consumes project, subproject and external jars, so any jar it does not
        // write out is missing from the build. That is why every jar path below ends in a copy.
        return TransformManager.SCOPE_FULL_PROJECT
    }

    /**
     * Defines the scopes that the transform will have to get information.
     */
    override fun getReferencedScopes(): Set<QualifiedContent.Scope> {
        // Referenced inputs are only read. They go into the ClassPool so injected code can resolve
        // their types, but they are never copied to the output.
        return mutableSetOf(
            QualifiedContent.Scope.PROJECT,
            QualifiedContent.Scope.SUB_PROJECTS
        )
    }

    /**
     * Puts every referenced and input jar and directory on the class pool, copies the directory inputs,
     * injects code into the jars handled by a mediation transformer, copies the other jars unchanged
     * and writes the InjectionStatus class after each input.
     */
    override fun transform(transformInvocation: TransformInvocation) {
        // Both kinds of input feed the pool, so an injector can resolve classes from any jar, not
        // just the one being changed.
        val referenceJars = mutableListOf<File>()
        val referenceDirectories = mutableListOf<File>()
        transformInvocation.referencedInputs.forEach {
            referenceJars.addAll(it.jarInputs.map { input -> input.file })
            referenceDirectories.addAll(it.directoryInputs.map { input -> input.file })
        }
        transformInvocation.inputs.forEach {
            referenceJars.addAll(it.jarInputs.map { input -> input.file })
            referenceDirectories.addAll(it.directoryInputs.map { input -> input.file })
        }

        transformInvocation.outputProvider.deleteAll()
        // With true the pool also searches the JVM's system class path. Entries are then appended
        // in a fixed order: boot classpath, jars, directories. Javassist searches in append order,
        // so the earliest entry wins for a duplicate class name.
        val pool = ClassPool(true)
        project.logger.info("$name - Setting up class pool")
        for (bootPath in android.bootClasspath) {
            project.logger.info("$name - Inserting in classpath ${bootPath.absolutePath}")
            pool.appendClassPath(bootPath.absolutePath)
        }
        for (path in referenceJars) {
            project.logger.info("$name - Inserting in classpath ${path.absolutePath}")
            pool.appendClassPath(path.absolutePath)
        }
        for (path in referenceDirectories) {
            project.logger.info("$name - Inserting in classpath ${path.absolutePath}")
            pool.appendClassPath(path.absolutePath)
        }

        for (input in transformInvocation.inputs) {
            // Directories are never injected. An IOException is rethrown unchecked, which aborts
            // the build.
            input.directoryInputs.parallelStream().forEach transformation@{
                project.logger.info("$name - Processing directory $it")

                val dst = transformInvocation.outputProvider.getContentLocation(
                    it.name,
                    it.contentTypes,
                    it.scopes,
                    Format.DIRECTORY
                )
                try {
                    val source = it.file
                    source.copyRecursively(dst, overwrite = true)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }

            // Jars run in parallel against the one shared pool. Every path, including the error
            // paths, writes the jar to jarDestination.
            input.jarInputs.parallelStream().forEach transformation@{
                project.logger.info("$name - Processing jar $it")
                val jarDestination = transformInvocation.outputProvider.getContentLocation(
                    it.name,
                    it.contentTypes,
                    it.scopes,
                    Format.JAR
                )
                // Nothing is written to this location here; handleException only deletes it on
                // failure.
                val classDestination = transformInvocation.outputProvider.getContentLocation(
                    it.name,
                    it.contentTypes,
                    it.scopes,
                    Format.DIRECTORY
                )
                try {
                    // Takes the first pair whose TpnInfo shouldProcess accepts. If none does, the
                    // jar is copied unchanged and the lambda returns early.
                    val transformer = transformers.firstOrNull { transformerPair ->
                        it.shouldProcess(
                            tpnInfoCollector.getTpnInfoFor(
                                transformerPair.first
                            )
                        )
                    }
                    if (null == transformer) {
                        it.file.copyTo(jarDestination, overwrite = true)
                        return@transformation
                    }
                    project.logger.info("$name - Found transformer for ${transformer.first}")
                    val targetClasses = it.getListOfClasses()
                    // The injector's classes are keyed by class file name and kept only if that
                    // name is an entry of this jar. For example, if A and B come back but only A's
                    // file is in the jar, only A is added. If no class is kept, the jar is copied
                    // as it is.
                    transformer.second.transform(pool, targetClasses).associateBy { ctClass ->
                        ctClass.asClassFileName()
                    }.filterKeys { key -> targetClasses.contains(key) }.takeIf { map ->
                        map.isNotEmpty()
                    }?.let { map ->
                        project.logger.info("$name - The ${transformer.first} jar contains classes that should be transformed")
                        // The input jar is copied to the output, and the changed classes are written into the copy.
                        it.file.copyTo(jarDestination, overwrite = true)
                        jarDestination.addClasses(map.values)
                        project.logger.info("$name - Output for ${transformer.first} written to $jarDestination")
                    } ?: run {
                        project.logger.info("$name - The ${transformer.first} jar does not contain any class that should be transformed")
                        it.file.copyTo(jarDestination, overwrite = true)
                    }
                } catch (e: CannotCompileException) {
                    // The three handlers differ only in their log message; the two Javassist
                    // exceptions are caught first so their message is more specific.
                    handleException(
                        e,
                        classDestination,
                        it,
                        jarDestination,
                        "$name - Error when injecting code - ${e.message}"
                    )
                } catch (e: NotFoundException) {
                    handleException(
                        e,
                        classDestination,
                        it,
                        jarDestination,
                        "$name - Error in the transformer when looking for a class - ${e.message}"
                    )
                } catch (e: Exception) {
                    handleException(
                        e,
                        classDestination,
                        it,
                        jarDestination,
                        "$name - Error in the transformer - ${e.message}"
                    )
                }
            }

            // This runs after each input's parallel streams finish. Each call overwrites the
            // previous file, so the last call's flags are what remain.
            generateControllingClass(transformInvocation, pool)
        }
    }

    /**
     * Builds InjectionStatus from scratch and writes it into a "generated" directory output with
     * project scope. Any exception is logged and swallowed, so the transform goes on without the
     * class.
     */
    private fun generateControllingClass(
        transformInvocation: TransformInvocation,
        pool: ClassPool
    ) {
        try {
            val generatedOutput = transformInvocation.outputProvider.getContentLocation(
                "generated",
                setOf(QualifiedContent.DefaultContentType.CLASSES),
                mutableSetOf(QualifiedContent.Scope.PROJECT),
                Format.DIRECTORY
            )

            project.logger.info("$name - Creating new controlling class…")
            // A ClassFile with a null superclass extends java.lang.Object.
            val statusClass = pool.makeClass(
                ClassFile(
                    /* isInterface = */ false,
                    INJECTION_STATUS_CLASS,
                    /* superClass = */
                    null
                ), false
            )
            // Removing existing fields leaves only the ones added below on the class.
            statusClass.fields.forEach { field ->
                statusClass.removeField(field)
            }
            // Adds one private static boolean per injector, named by its network's canonicalName.
            // Its initialiser is the source text "true" or "false" from isNetworkFullyTransformed
            // at the time of this call.
            transformers.forEach { (_, injector) ->
                val field = CtField(CtClass.booleanType, injector.network.canonicalName, statusClass)
                field.modifiers = Modifier.PRIVATE or Modifier.STATIC
                statusClass.addField(field, injector.isNetworkFullyTransformed.toString())
            }
            val pluginVersionField = CtField(pool["java.lang.String"], "pluginVersion", statusClass)
            pluginVersionField.modifiers = Modifier.PRIVATE or Modifier.STATIC
            // addField takes its initialiser as a source expression, so the string is given in
            // quotes.
            statusClass.addField(pluginVersionField, "\"3.41.0\"")
            statusClass.writeFile(generatedOutput.absolutePath)
            project.logger.info("$name - Output for $INJECTION_STATUS_CLASS written to $generatedOutput")
        } catch (e: Exception) {
            project.logger.error("FairBidTransformer - There was an error creating InjectionStatus class:", e)
        }
    }

    /**
     * Logs the error, deletes the directory location reserved for the jar and writes the original
     * jar unchanged, so the build still gets a usable jar.
     */
    private fun handleException(
        e: Exception,
        source: File,
        input: JarInput,
        destination: File,
        message: String
    ) {
        project.logger.error(
            message,
            e
        )
        source.deleteRecursively()
        input.file.copyTo(destination, overwrite = true)
        val network = input.getMediationNetwork(tpnInfoCollector)

        // Fails the build only when the property's text equals the jar's network tpnName, ignoring
        // case. An unresolved network never matches, and a missing property becomes the text
        // "null". Otherwise the build goes on with the original jar.
        if (project.findProperty("failIfInjectionProblemWithNetwork")
                .toString()
                .equals(network?.tpnName, ignoreCase = true)
        ) {
            throw InjectionException(
                "Error when injecting code",
                e
            )
        }
    }
}
