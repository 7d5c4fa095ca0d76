/*
 * Listens to ad events and reports ad-transparency metadata, or the reason it is missing, to the
 * MediationEventReporter for each non-silent display event whose placement had a fill and whose
 * display exists. It looks up the adapter for the request's network in the AdapterPool. It then
 * checks that the adapter has an interceptor and has transparency enabled for the ad type, and
 * waits up to ten seconds for the display's metadata result. A non-empty result goes to
 * reportMetadata. An empty result, a failure, a timeout or any other exception goes to
 * reportMissingMetadata with a reason. Exits before the wait report nothing.
 */
package app.mediation

import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Keeps no state of its own beyond its two collaborators, so each onEvent call is handled on its
 * own.
 */
internal class AdTransparencyEventReporter(
        private val analyticsReporter: MediationEventReporter,
        private val adapterPool: AdapterPool,
) : EventStream.EventListener<AdEvents.AdEvent> {

    private fun reportMetadata(
        mediationRequest: MediationRequest,
        marketingVersion: String,
        metadataReport: MetadataReport
    ) {
        // An empty report is not sent as metadata; it is counted as missing with the unknown
        // reason instead.
        if (metadataReport.isEmpty) {
            val exception = MissingMetadataException.unknownException
            Logger.debug(
                "AdTransparencyEventReporter - Ad metadata not being reported because it's empty"
            )
            analyticsReporter.reportMissingMetadata(mediationRequest, exception.reason)
            return
        }
        analyticsReporter.reportMetadata(mediationRequest, marketingVersion, metadataReport)
    }

    override fun onEvent(event: AdEvents.AdEvent) {
        // Only events with type code 1 are handled, and they are cast to AdDisplayEvent; every
        // other event is ignored.
        if (event.eventType() == 1) {
            val displayEvent = event as AdEvents.AdDisplayEvent
            if (displayEvent.isSilent) {
                return
            }
            val placementShow = displayEvent.placementShow!!
            val mediationRequest = displayEvent.mediationRequest
            val adDisplay = displayEvent.adDisplay
            // Without a fill there is no shown ad to describe, so nothing is reported, not even a
            // missing-metadata reason.
            if (!placementShow.placement.hasFill()) {
                Logger.debug(
                    "AdTransparencyEventReporter - Ad metadata not being reported because the waterfall doesn't have a fill"
                )
                return
            }
            if (adDisplay == null) {
                Logger.debug(
                    "AdTransparencyEventReporter - Ad metadata not being reported because the the ad display was not successful"
                )
                return
            }
            // No network model or no pooled adapter for that network name ends the call silently;
            // the pool lookup is done under the pool's own lock.
            val network = mediationRequest.networkModel ?: return
            val adapter =
                synchronized(
                    adapterPool
                ) { adapterPool.getAdapter(network.name, true) }
                    ?: return
            // Read before the wait so that both metadata reports for this event use the adapter's
            // version.
            val marketingVersion = adapter.marketingVersion
            var missingMetadataException: MissingMetadataException
            when {
                // An adapter with no interceptor cannot supply metadata; the Snoopy log line is
                // written only when SnoopyLogger is enabled.
                adapter.interceptor == null -> {
                    if (SnoopyLogger.isEnabled)
                        Log.d(
                            "Snoopy",
                            "Network ${network.name} does not support snooping"
                        )
                    return
                }
                !(adapter.isAdTransparencyEnabledFor(mediationRequest.adType)) -> {
                    if (SnoopyLogger.isEnabled)
                        Log.d(
                            "Snoopy",
                            "Snooping not enabled for ${network.name}"
                        )
                    return
                }
                else -> {
                    // adapter knows about metadata and is enabled for snooping, wait to
                    // see if they are actually read
                    try {
                        // Blocks the event thread for up to 10000 ms (10 seconds) until the
                        // display delivers its metadata result; running out of time raises the
                        // TimeoutException handled below.
                        val metadataReportResult =
                            adDisplay.reportAdMetadataListener[
                                    10000L,
                                    TimeUnit.MILLISECONDS]
                        metadataReportResult
                            .onSuccess { metaData ->
                                reportMetadata(mediationRequest, marketingVersion, metaData)
                            }
                            .onFailure { error ->
                                val missingMetadataException =
                                    error as? MissingMetadataException ?: throw IllegalArgumentException(
                                        "Unexpected exception value, should be MissingMetadataException, got ${error::class.simpleName}"
                                    )
                                Logger.debug(
                                    "AdTransparencyEventReporter - Ad metadata not being reported because of the following error:\n${missingMetadataException}"
                                )
                                analyticsReporter.reportMissingMetadata(mediationRequest, missingMetadataException.reason)
                                // These returns leave onEvent itself, so the shared
                                // missing-metadata report after the catches runs only when an
                                // exception was caught.
                                return
                            }
                        return
                    } catch (e: TimeoutException) {
                        Logger.debug(
                            "AdTransparencyEventReporter - Ad metadata not being reported because of the timeout while waiting for it:\n${e}"
                        )
                        missingMetadataException = MissingMetadataException.metadataReadTimeoutException
                    } catch (e: Exception) {
                        Logger.debug(
                            "AdTransparencyEventReporter - Ad metadata not being reported because of the following error:\n${e}"
                        )
                        missingMetadataException = MissingMetadataException.unknownException
                    }

                    // Reached only from the two catch blocks, with the reason chosen there: read
                    // timeout or unknown.
                    analyticsReporter.reportMissingMetadata(
                        mediationRequest,
                        missingMetadataException.reason
                    )
                }
            }
        }
    }
}
