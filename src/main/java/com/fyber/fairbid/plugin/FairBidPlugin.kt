package com.fyber.fairbid.plugin

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.FairBidTransformer
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * The plugin's start (id com.fyber.fairbid.adtransparency): registers the FairBid transform with the
 * Android Gradle Plugin's android extension, which runs it over the app's classes and jars.
 */
class FairBidPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        // Throws if the project has no android extension of this type, so the Android plugin must
        // be applied before this one.
        val android = project.extensions.getByName("android") as BaseExtension
        android.registerTransform(FairBidTransformer(project, android, TpnInfoCollector(project)))
    }
}
