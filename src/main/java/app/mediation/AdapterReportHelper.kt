/*
 * Turns mediation adapters and their repository status into report entries, and converts nested
 * maps and collections into org.json values. buildAdapterReports walks the adapter list and looks
 * up each adapter's status by marketing name. It then fills either an AdapterReport or a
 * NetworkSnapshot, using adTypeCode for every ad-type list. toJsonValue and toJsonObject call each
 * other recursively, so map values can hold further maps and collections at any depth.
 */
package app.mediation

import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import org.json.JSONArray
import org.json.JSONObject
import java.util.EnumSet

/**
 * Converts recursively: null becomes JSONObject.NULL, maps become JSONObject, collections become
 * JSONArray element by element, and other values pass through unchanged; for example listOf(1,
 * null, mapOf("a" to 2)) becomes [1,null,{"a":2}].
 */
internal fun toJsonValue(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is Map<*, *> -> toJsonObject(value as Map<String, *>)
    is Collection<*> -> JSONArray().also { array ->
        value.forEach { array.put(toJsonValue(it)) }
    }
    else -> value
}

/**
 * Only these three formats have a code; any other AdType throws IllegalArgumentException, which
 * stops the whole report build.
 */
private fun adTypeCode(type: AdType): String = when (type) {
    AdType.BANNER -> "BAN"
    AdType.INTERSTITIAL -> "INT"
    AdType.REWARDED -> "RW"
    else -> throw IllegalArgumentException("Unsupported ad format to report: $type")
}

/**
 * EnumSet iterates in enum declaration order, so codes follow that order regardless of insertion;
 * for example {REWARDED, BANNER} yields the codes for BANNER then REWARDED.
 */
private fun adTypeCodes(set: EnumSet<AdType>): List<String> =
    set.map { adTypeCode(it) }

/**
 * Builds a report entry for every adapter that has a known status. [withLifecycle] selects the entry
 * that also carries whether the adapter has been started.
 */
internal fun buildAdapterReports(
    adapters: List<NetworkAdapter>?,
    adapterStatusRepository: AdapterStatusRepository,
    withLifecycle: Boolean,
): List<Any> {
    // A null adapter list gives an empty report list rather than an error.
    if (adapters == null) return emptyList()
    // Computed once per call and shared by every entry as cleartextPermitted, so it reflects the
    // cleartext policy for the loopback host, not anything per adapter.
    val cleartextPermitted = FairBidHttpUtils.isCleartextPermitted("127.0.0.1")
    val reports = mutableListOf<Any>()
    for (adapter in adapters) {
        val status = adapterStatusRepository.forName(adapter.marketingName)
        // Fixed order, so the metadata and screenshot code lists always read INT, BAN, RW, minus
        // the formats not enabled for this network.
        val adTypes = listOf(AdType.INTERSTITIAL, AdType.BANNER, AdType.REWARDED)
        val metadataAdTypes = adTypes
            .filter { AdTransparencyConfigs.metadata.forNetworkAndFormat(adapter.network, it) }
            .map(::adTypeCode)
        val screenshotAdTypes = adTypes
            .filter { AdTransparencyConfigs.screenshots.forNetworkAndFormat(adapter.network, it).enabled }
            .map(::adTypeCode)
        // Adapters with no status in the repository produce no entry, so the result can be shorter
        // than the input list.
        if (status == null) continue
        // Both branches fill the same fields except isInitialized, which only AdapterReport
        // carries; it is true only when the adapter is initialized and the started value read with
        // default false is true.
        val report = if (withLifecycle) {
            AdapterReport(
                isInitialized = adapter.isInitialized && FutureUtils.getOrDefault(adapter.adapterStarted, false),
                adTypesCapabilities = adTypeCodes(adapter.allAdTypeCapabilities),
                programmaticAdTypes = (adapter as? ProgrammaticNetworkAdapter)
                    ?.let { adTypeCodes(it.allProgrammaticAdTypeCapabilities) },
                isMissing = status.adapterEntries.isEmpty(),
                isActive = status.isActive,
                isPrimary = status.isPrimary,
                isSecondary = status.isSecondary,
                networkName = adapter.canonicalName,
                isError = !status.isAvailable,
                cleartextPermitted = cleartextPermitted,
                version = adapter.marketingVersionSafely.replace("?", "n/a"),
                adTransparencyMetadata = metadataAdTypes,
                adTransparencyScreenshots = screenshotAdTypes,
                adapterId = status.adapterId,
                enabled = status.statusProvider().enabled,
            )
        } else {
            // The version replaces every "?" with "n/a", so "?" becomes "n/a" and "1.?" becomes
            // "1.n/a".
            NetworkSnapshot(
                adTypesCapabilities = adTypeCodes(adapter.allAdTypeCapabilities),
                programmaticAdTypes = (adapter as? ProgrammaticNetworkAdapter)
                    ?.let { adTypeCodes(it.allProgrammaticAdTypeCapabilities) },
                isMissing = status.adapterEntries.isEmpty(),
                isActive = status.isActive,
                isPrimary = status.isPrimary,
                isSecondary = status.isSecondary,
                networkName = adapter.canonicalName,
                isError = !status.isAvailable,
                cleartextPermitted = cleartextPermitted,
                version = adapter.marketingVersionSafely.replace("?", "n/a"),
                adTransparencyMetadata = metadataAdTypes,
                adTransparencyScreenshots = screenshotAdTypes,
                adapterId = status.adapterId,
                enabled = status.statusProvider().enabled,
            )
        }
        reports.add(report)
    }
    return reports
}

/**
 * Each value goes through toJsonValue, so {"a": listOf(1, 2)} becomes {"a":[1,2]}; an empty map
 * gives {}.
 */
internal fun toJsonObject(map: Map<String, *>): JSONObject {
    val obj = JSONObject()
    map.forEach { (key, value) -> obj.put(key, toJsonValue(value)) }
    return obj
}
