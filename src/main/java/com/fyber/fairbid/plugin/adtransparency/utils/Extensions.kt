/*
 * Classifies build-transform jar inputs and Gradle dependencies against mediation network
 * coordinates, and rewrites jar contents in place. Jar inputs match a TpnInfo either by their file
 * name or by the input's name, while dependencies and components match the group:name pairs in
 * TpnMappings.packageToTpn. removeFiles and addClasses first move the jar to a temporary path,
 * then stream its entries back into the original path, leaving some out. addClasses then appends
 * classes written by Javassist.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import javassist.CtClass
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyResolveDetails
import org.gradle.api.artifacts.component.ComponentIdentifier

/**
 * Collects every non-directory entry ending in .class, turning slashes into dots and keeping the
 * suffix, so "a/b/C.class" becomes "a.b.C.class".
 */
internal fun JarInput.getListOfClasses(): List<String> {
    val classListToAdd = mutableListOf<String>()
    val zipStream = ZipInputStream(FileInputStream(file))
    var entry: ZipEntry?
    while (zipStream.nextEntry.also { entry = it } != null) {
        val entryValue = entry ?: break
        if (!entryValue.isDirectory && entryValue.name.endsWith(".class")) {
            classListToAdd.add(entryValue.name.replace('/', '.'))
        }
    }
    zipStream.close()

    return classListToAdd
}

internal fun JarInput.getMediationNetwork(tpnInfoCollector: TpnInfoCollector): MediationNetwork? {
    if (file == null) {
        return null
    }

    // Returns the first network with any matching info, in map iteration order, so a jar matching
    // several networks yields only the first one found.
    tpnInfoCollector.getTpnInfoMap().forEach { (mediationNetwork, infos) ->
        infos.forEach { info ->
            val isMediationNetwork = file.name.contains("${info.name}-${info.version}")
                    || name.contains("${info.group}:${info.name}:${info.version}")
            // Release jars of the fairbid-sdk carry no version in their file name, so they are
            // matched by a "fairbid-sdk-release…jar" pattern instead, and only for the com.fyber
            // group.
            val isFairbid = file.name.matches(Regex(".*${info.name}-release.*\\.jar"))
                    && info.name == "fairbid-sdk" && info.group == "com.fyber"
            if (isMediationNetwork || isFairbid) {
                return mediationNetwork
            }
        }
    }

    return null
}

/**
 * Applies the same matching rule as getMediationNetwork to a flat list and reports only whether
 * any entry matches; a null file or an empty list gives false.
 */
internal fun JarInput.shouldProcess(list: List<TpnInfoCollector.TpnInfo>): Boolean {
    val file = file ?: return false
    return list.any { networkInfo ->
        val isMediationNetwork = file.name.contains("${networkInfo.name}-${networkInfo.version}")
                || name.contains("${networkInfo.group}:${networkInfo.name}:${networkInfo.version}")
        val isFairbid = file.name.matches(Regex(".*${networkInfo.name}-release.*\\.jar"))
                && networkInfo.name == "fairbid-sdk" && networkInfo.group == "com.fyber"
        isMediationNetwork || isFairbid
    }
}

internal fun DependencyResolveDetails.isFairBidMediation(): Boolean {
    return TpnMappings.packageToTpn.any {
        val fullModule = "${requested.group}:${requested.name}"
        fullModule == it.first
    }
}

internal fun Dependency.isFairBidMediation(): Boolean {
    return TpnMappings.packageToTpn.any { it.first == "$group:$name" }
}

internal fun ComponentIdentifier.isFairBidMediation(): Boolean {
    // Uses a prefix match because a module's display name also carries the version, as in
    // "group:name:version".
    return TpnMappings.packageToTpn.any { displayName.startsWith(it.first) }
}

internal fun CtClass.asClassFileName() = name.replace('/', '.') + ".class"

internal fun String.toJavassist() = replace("@", "$")

/**
 * Uses the whole path, so directory parts stay in the result: "a/B.class" becomes "a.B".
 */
fun File.toClassname() = path.replace("/", ".").replace("\\", ".").replace(".class", "")

fun File.isClassfile() = isFile && path.endsWith(".class")

internal fun File.removeFiles(files: Collection<String>): File {
    // createTempFile makes a real file; deleting it leaves only a unique free path for the jar to
    // be moved to.
    val newFile = File.createTempFile(name, null).also {
        it.mkdirs()
        it.delete()
    }

    // Fall back to copying when the rename fails
    if (!renameTo(newFile)) {
        // When copying succeeds, the original remains in place and is truncated when the output
        // stream below opens it.
        runCatching { copyTo(newFile) }.exceptionOrNull()?.let {
            throw RuntimeException("Could not rename the file ${absolutePath} to ${newFile.absolutePath}", it)
        }
    }

    val buffer = ByteArray(1024)

    val zin = ZipInputStream(FileInputStream(newFile))
    // Opening this path truncates the jar, so it must come only after the contents were moved or
    // copied to newFile.
    val out = ZipOutputStream(FileOutputStream(this))
    var entry: ZipEntry?
    while (zin.nextEntry.also { entry = it } != null) {
        val entryValue = entry ?: break
        if (!entryValue.isDirectory) {
            // Names are compared with raw entry paths such as "a/B.class", not dotted names. Only
            // data is copied into fresh entries, and directory entries are dropped.
            val entryToAdd = if (files.contains(entryValue.name)) null else entryValue.name
            entryToAdd?.let { name ->
                out.putNextEntry(ZipEntry(name))
                var len: Int
                while (zin.read(buffer).also { len = it } > 0) {
                    out.write(buffer, 0, len)
                }
            }
        }
    }

    zin.close()
    out.close()

    newFile.delete()

    return this
}

internal fun File.addClasses(files: Collection<CtClass>): File {
    val newFile = File.createTempFile(name, null).also {
        it.mkdirs()
        it.delete()
    }

    // Fall back to copying when the rename fails
    if (!renameTo(newFile)) {
        runCatching { copyTo(newFile) }.exceptionOrNull()?.let {
            throw RuntimeException("Could not rename the file ${absolutePath} to ${newFile.absolutePath}", it)
        }
    }

    val buffer = ByteArray(1024)

    val zin = ZipInputStream(FileInputStream(newFile))
    val out = ZipOutputStream(FileOutputStream(this))
    var entry: ZipEntry?
    val pathsToRemove = files.map { it.toJarPath() }
    while (zin.nextEntry.also { entry = it } != null) {
        val entryValue = entry ?: break
        if (!entryValue.isDirectory) {
            val entryToAdd = if (pathsToRemove.contains(entryValue.name)) null else entryValue.name
            entryToAdd?.let { name ->
                out.putNextEntry(ZipEntry(name))
                var len: Int
                while (zin.read(buffer).also { len = it } > 0) {
                    out.write(buffer, 0, len)
                }
            }
        }
    }

    //Adding classes
    val tempFolder = File.createTempFile(name, null).also {
        // The reverse of the step above: the reserved temp name becomes an empty directory that
        // receives the class files.
        it.delete()
        it.mkdirs()
    }
    // CtClass.writeFile places each class under its package directories inside tempFolder.
    files.forEach { file ->
        file.writeFile(tempFolder.absolutePath)
    }

    val newFiles = mutableListOf<File>()
    listFilesForFolder(tempFolder, newFiles)

    newFiles.forEach { file ->
        if (file.isDirectory) return@forEach
        val inputStream = FileInputStream(file)
        // The entry name is the path relative to tempFolder, e.g. "/tmp/x123/a/B.class" becomes
        // "a/B.class"; on Windows too, since zip entries take forward slashes.
        out.putNextEntry(ZipEntry(file.absolutePath.substring(tempFolder.absolutePath.length + 1)
            .replace(File.separatorChar, '/')))
        while (true)  {
            val len = inputStream.read(buffer)
            if (len <= 0) {
                break
            }
            out.write(buffer, 0, len)
        }
        inputStream.close()
    }

    zin.close()
    // Closing the output writes the zip's central directory; the moved copy is deleted only after
    // that.
    out.close()

    tempFolder.deleteRecursively()
    newFile.delete()

    return this
}

/**
 * "a.b.C" becomes "a/b/C.class", the entry path used inside a jar.
 */
fun CtClass.toJarPath() = name.replace('.', '/') + ".class"

/**
 * Walks depth-first, adds regular files to the given list and returns that same list; when
 * listFiles returns null, nothing is added.
 */
fun listFilesForFolder(folder: File, files: MutableList<File>): MutableList<File> {
    folder.listFiles()?.forEach { file ->
        when {
            file.isDirectory -> listFilesForFolder(file, files)
            file.isFile -> files.add(file)
        }
    }

    return files
}
