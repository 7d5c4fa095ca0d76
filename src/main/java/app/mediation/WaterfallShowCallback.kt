/*
 * Handles the completion of a placement request's future when an ad is to be shown. An exception
 * reports a REQUEST_ERROR display failure to the manager and stops there. A result removes the
 * cached placement and reports a show attempt for non-banner types. It then either shows the
 * winning network's ad or reports a no-fill. For a fill, it records the chosen network model and
 * auction data on the mediation request, asks the adapter to show, tracks the display, posts a
 * display event, schedules the next request and waits on the display's adDisplayed future.
 * storeImpressionAndNotify then writes the impression to SQLite and, for banner refreshes, sends a
 * refresh-success event.
 */
package app.mediation

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.Date

/**
 * startTime and showOptions are not used directly; they are carried into the FetchResultInfo built
 * for the show.
 */
class WaterfallShowCallback(
    future: SettableFuture<PlacementRequestResult>,
    val mediationManager: MediationManager,
    val adType: Constants.AdType,
    val placementId: Int,
    val startTime: Long,
    val showOptions: ShowOptions
) : FutureUtils.FutureRequest<PlacementRequestResult?>(future) {

    override fun onComplete(
        placementRequestResult: PlacementRequestResult?,
        exception: Exception?
    ) {
        // An exception takes precedence over any result; a null message becomes "Unknown" and the
        // failure type is RequestFailure.UNKNOWN.
        if (exception != null) {
            Logger.error("MediationManager - Mediation Failed", exception)
            mediationManager.onShowFailed(
                placementId, DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.REQUEST_ERROR,
                        exception.message ?: "Unknown",
                        RequestFailure.UNKNOWN
                    )
                ), adType
            )

            return
        }

        // With neither an exception nor a result, the callback does nothing.
        if (placementRequestResult != null) {
            val placementShow = FetchResultInfo(placementRequestResult, startTime, showOptions)

            // The show starts: remove the placement request from the cache
            MediationManager.placementsHandler(mediationManager).removeCachedPlacement(placementId, adType)

            val mediationRequest = placementRequestResult.mediationRequest
            Logger.info("MediationManager - got waterfall result")

            // SHOW_ATTEMPT is sent for every ad type except banners.
            if (adType != Constants.AdType.BANNER) {
                val eventReporter = MediationManager.reporter(mediationManager)
                val event = eventReporter.withAdTypeAndPlacement(
                    eventReporter.eventFactory.createEvent(MediationEventType.SHOW_ATTEMPT),
                    adType,
                    placementId
                )
                event.requestInfo = MediationEventReporter.createRequestInfo(
                    placementShow.placementResult.mediationRequest
                )
                eventReporter.eventSender.send(event, false)
            }

            if (placementRequestResult.hasSuccessfulFetch()) {
                Logger.info("MediationManager - waterfall has a fill")

                val networkResult = placementRequestResult.networkResult

                // A fill whose adapter is missing is thrown as an IllegalStateException rather
                // than reported as a display failure.
                if (networkResult?.networkAdapter == null) {
                    throw IllegalStateException(
                        "MediationManager - attempting to show an ad on a network " +
                            "that was not started successfully"
                    )
                }

                // A winning ad was found: interrupt the async request of the cached entry
                val cacheEntry =
                    MediationManager.expirationManager(mediationManager).cacheMap[placementRequestResult.resolveResult()]
                // The expiration cache is keyed by the resolved auction result; when no entry
                // exists there is nothing to complete.
                if (cacheEntry != null) {
                    cacheEntry.asyncRequest.set(null)
                }

                val winnerText =
                    String.format("Winner - Network: %s", networkResult.networkAdapter.marketingName)
                Logger.info(winnerText)
                Logger.info("MediationManager - calling network show on adapter: ${networkResult.networkAdapter}")

                // Refresh requests skip the SHOW_AD_INSTANCE_ATTEMPT event.
                if (!mediationRequest.isRefresh) {
                    val eventReporter = MediationManager.reporter(mediationManager)
                    val event = eventReporter.withAdTypeAndPlacement(
                        eventReporter.eventFactory.createEvent(MediationEventType.SHOW_AD_INSTANCE_ATTEMPT),
                        placementShow.adType(),
                        placementShow.placementId()
                    )
                    MediationEventReporter.applyPlacementRequestResult(
                        event, placementShow.placementResult
                    )
                    event.auctionInfo = MediationEventReporter.fromResponseHeaders(
                        placementShow.placementResult.resolveResult()
                    )
                    eventReporter.eventSender.send(event, false)
                }

                // Store the params from the auction that we are gonna display
                val networkModel = networkResult.networkModel
                // Both values come from the same network result used for the show call below, so
                // the request records exactly what is being displayed.
                mediationRequest.networkModel = networkModel
                mediationRequest.auctionData = placementRequestResult.resolveResult()

                // start ad display
                val display = networkResult.networkAdapter.show(
                    networkModel.adType,
                    networkModel.instanceId,
                    placementShow
                )

                // The display is tracked by the manager, attached to the request and announced on
                // the event bus, all before the next request is scheduled.
                mediationManager.trackDisplay(display, adType)
                mediationRequest.addDisplay(display)
                MediationManager.eventBus(mediationManager).eventBus.sendEvent(AdEvents.AdDisplayEvent(placementShow, display))

                val metadataCache = MediationManager.placementsHandler(mediationManager)

                mediationManager.requestAgainAfterShow(metadataCache, mediationRequest, display, adType, placementId)

                // ad display delegate events
                display.adDisplayedListener.addListener(
                    { displayed, _ ->
                        storeImpressionAndNotify(
                            mediationManager,
                            placementShow,
                            placementId,
                            networkModel,
                            mediationRequest,
                            adType,
                            networkResult,
                            placementRequestResult,
                            display,
                            displayed
                        )
                    },
                    MediationManager.executorService(mediationManager)
                )
            } else {
                // A cancelled request gets no failure callback and no bus event.
                if (!mediationRequest.isCancelled) {
                    val result = DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            "No fill for this request",
                            RequestFailure.NO_FILL
                        )
                    )
                    mediationRequest.sendDisplayFailed(result)

                    // The bus event is skipped only for banner refreshes; for example, a
                    // refreshing interstitial (isRefresh true, adType not BANNER) still posts it.
                    if (!mediationRequest.isRefresh || adType != Constants.AdType.BANNER) {
                        MediationManager.eventBus(mediationManager).eventBus.sendEvent(
                            AdEvents.AdDisplayEvent(
                                placementId,
                                result,
                                adType
                            )
                        )
                    }
                }
            }
        }
    }

    companion object {
        private fun storeImpressionAndNotify(
            mediationManager: MediationManager,
            placementShow: FetchResultInfo,
            placementId: Int,
            networkModel: NetworkModel,
            mediationRequest: MediationRequest,
            adType: Constants.AdType,
            networkResult: NetworkResult,
            placementRequestResult: PlacementRequestResult,
            display: AdDisplay,
            displayed: Boolean?
        ) {
            val time = System.currentTimeMillis()

            // Only an explicit true stores the impression; false or null goes to the else branch
            // instead.
            if (displayed == true) {
                // storing impression
                placementShow.fetchedAt = time //update the fetchedAt time for the stored impression

                val impressionStore = MediationManager.impressionsStore(mediationManager)
                val adUnitId = networkModel.adUnitId
                val networkId = networkModel.networkId
                // Inserts are serialized on the impression store object, and the database is
                // closed in finally whether the insert succeeds or throws.
                val storedImpression = synchronized(impressionStore) {
                    var database: SQLiteDatabase? = null
                    val rowId = try {
                        database = impressionStore.databaseHelper.writableDatabase
                        val values = ContentValues()
                        values.put("placement_id", placementId)
                        values.put("ad_unit_id", adUnitId)
                        values.put("network_id", networkId)
                        // The timestamp is stored in whole seconds; for example, 12,345,678 ms
                        // becomes 12,345.
                        values.put("timestamp", Date().time / 1000L)
                        database.insert("past_impressions", null, values)
                    } catch (e: SQLiteException) {
                        Logger.error("SQLiteException when inserting in the database", e)
                        -1L
                    } catch (e: RuntimeException) {
                        Logger.error("RuntimeException when inserting in the database", e)
                        -1L
                    } finally {
                        database?.close()
                    }
                    // insert returns the new row id or -1, and both catch blocks also yield -1, so
                    // the result is true only for a positive row id.
                    rowId > 0L
                }
                mediationRequest.setImpressionStoreUpdated(storedImpression)

                // BANNER_REFRESH_SUCCESS is sent only for banner refreshes, after the impression
                // insert has been attempted.
                if (mediationRequest.isRefresh && adType == Constants.AdType.BANNER) {
                    val eventReporter = MediationManager.reporter(mediationManager)
                    val auctionData = placementRequestResult.resolveResult()
                    val event = eventReporter.withAdTypeAndPlacement(
                        eventReporter.eventFactory.createEvent(MediationEventType.BANNER_REFRESH_SUCCESS),
                        mediationRequest.adType,
                        mediationRequest.placementId
                    )
                    event.requestInfo =
                        MediationEventReporter.createRequestInfo(
                            mediationRequest
                        )
                    event.networkInfo =
                        MediationEventReporter.createNetworkInfo(
                            networkResult.networkModel
                        )
                    event.auctionInfo =
                        MediationEventReporter.fromResponseHeaders(
                            auctionData
                        )
                    event.params["refresh_interval"] = mediationRequest.bannerRefreshInterval
                    val pricingValue = networkResult.pricingValue
                    // A missing or zero price is sent as null, so an ecpm of 0.0 never appears in
                    // the event.
                    event.params["ecpm"] =
                        if (pricingValue == null || pricingValue == 0.0) null else pricingValue
                    event.params["user_id"] = UserInfo.getUserId()
                    eventReporter.eventSender.send(event, false)
                }
            } else {
                // An ad that did not display completes the close listener with false.
                display.closeListener.set(false)
            }
        }
    }
}
