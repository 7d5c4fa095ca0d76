package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.marketplace.fairbid.bridge.MarketplaceAuctionParameters
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the auction request body and the JSON arrays used in it.
 */
object AuctionRequestBody {

    /**
     * The auction request body: the placement and ad unit asked for, the request, the app and device, the waterfall's
     * results (with its winner's price, when it has one), the programmatic networks' session infos, the user's
     * sessions, the config's exchange data and the exchange SDK's parameters (left out when the exchange is
     * disabled for the ad type).
     */
    @JvmStatic
    fun create(
        auctionParameters: MarketplaceAuctionParameters,
        trackingIdsUtils: TrackingIdsUtils,
        disableMarketplace: Boolean,
        mediationRequest: MediationRequest,
        adUnit: AdUnitInfo,
        appInfo: AppInfo,
        idUtils: IdUtils,
        placement: Placement,
        waterfallAuditResult: WaterfallAuditResult,
        programmaticNetworks: List<ProgrammaticNetworkInfo>,
        exchangeData: Map<String, Any?>,
        userSessionTracker: UserSessionTracker,
    ): JSONObject = JSONObject().apply {
        put("request_id", mediationRequest.requestId)
        put("session_id", mediationRequest.mediationSessionId)
        put("placement_id", placement.id)
        put("placement_name", placement.name)
        put("ad_type", placement.adType.name.lowercase(Locale.ROOT))
        put("ad_unit_id", adUnit.id)
        put("app", JSONObject().put("version", appInfo.appVersion).put("sdk_version", appInfo.fairBidSdkVersion))
        put("device", JSONObject().put("install_id", trackingIdsUtils.getInstallId())
            .put("amazon_device_id", idUtils.amazonDeviceId.value))
        put("waterfall", mediationBidsToJson(waterfallAuditResult))
        waterfallAuditResult.winner?.let { put("waterfall_price", it.pricingValue) }
        put("programmatic", programmaticBidsToJson(ArrayList(programmaticNetworks)))
        put("sessions", sessionStatsToJson(userSessionTracker, placement.adType, System.currentTimeMillis()))
        put("exchange_data", JSONObject(exchangeData))
        if (disableMarketplace) put("disable_marketplace", true) else put("marketplace", auctionParameters.toJson())
    }

    /**
     * Converts a sdk waterfall audit result to a json array
     *
     * @param waterfallAuditResult - The waterfall audit result to be converted.
     * @return a JSON Array with the mediation format required for the auction request
     */
    @JvmStatic
    fun mediationBidsToJson(waterfallAuditResult: WaterfallAuditResult): JSONArray {
        // On any exception, the entries added so far are still returned.
        val jsonArray = JSONArray()
        val conversion = runCatching {

            val winnerNetwork = waterfallAuditResult.winner

            // Only add results that have been requested.
            fun NetworkResult.isRequested(): Boolean {
                // Results whose failure is NOT_YET_REQUESTED are dropped before ranking, so they
                // take no rank.
                return fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED
            }
            waterfallAuditResult.networkResults.filter { it.isRequested() }
                .forEachIndexed { index, network ->
                    val outcome = when {
                        network.fetchResult.isSuccess -> "fill"
                        else -> when(network.fetchResult.fetchFailure?.errorType) {
                            RequestFailure.TIMEOUT -> "timeout"
                            RequestFailure.CAPPED -> "capped"
                            // Skipped results stay in the ranking but send no entry, leaving a gap
                            // in rank numbers.
                            RequestFailure.SKIPPED -> null // do not report skipped
                            RequestFailure.ADAPTER_NOT_STARTED,
                            RequestFailure.UNSUPPORTED_AD_TYPE,
                            RequestFailure.BAD_CREDENTIALS,
                                -> {
                                // All these errors have the same outcome as adapter_failure.
                                "adapter_failure"
                            }

                            // A failed result with no failure type is not reported.
                            null -> null
                            else -> "no_fill"
                        }
                    }
                    if (!outcome.isNullOrEmpty()) {
                       with(network.networkModel) {
                            JSONObject().apply {
                                put("request_outcome", outcome)
                                if (network == winnerNetwork) {
                                    put("winner", true)
                                }
                                put("placement_id", instanceId)
                                // Extra instance data is merged into the instance data, and its
                                // keys win on conflict.
                                put("instance_data", JSONObject(network.extraInstanceData?.let {instanceData + it} ?: instanceData))
                                // Rank starts at 1 and counts all requested results, including
                                // ones not reported.
                                put("rank", index + 1)
                            }
                        }.run {
                            jsonArray.put(this)
                        }
                    }
                }
        }
        // Conversion errors are logged and never reach the caller.
        conversion.onFailure { e ->
            Logger.error("AuctionRequestBody - Error when converting mediation bids to json", e)
        }
        return jsonArray
    }

    /**
     * Get a list of [JSONObject]s representing all previous sessions, up to the current one.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun sessionStatsToJson(
        userSessionTracker: UserSessionTracker,
        adType: Constants.AdType,
        now: Long
    ): JSONArray {
        // Adds one JSON object per tracked session, in the order allSessions gives them.
        return userSessionTracker.allSessions
            .fold(JSONArray()) { jsonArray, session ->
                val sessionJson = JSONObject().apply {
                    // Age is measured against the given now timestamp.
                    put("age", session.getAge(now))
                    put("dur", session.duration)
                    put("imp", session.impressionsFor(adType))
                    put("cli", session.clicksFor(adType))
                    // Completions are only reported for rewarded ads; all other ad types send 0.
                    put(
                        "com",
                        if (adType == Constants.AdType.REWARDED) session.completions else 0,
                    )
                }
                jsonArray.put(sessionJson)
            }
    }

    /**
     * Converts the programmatic bid result to a json array
     *
     * @return a JSON Array with the mediation format required for the auction request
     */
    @JvmStatic
    fun programmaticBidsToJson(programmaticNets: ArrayList<ProgrammaticNetworkInfo?>): JSONArray {
        val jsonArray = JSONArray()
        val conversion = runCatching {
            programmaticNets
                .forEach { network ->
                    fun ProgrammaticNetworkInfo?.isEligible(): Boolean {
                        // Entries missing a name, placement id or app id are skipped rather than
                        // sent.
                        return this != null && !programmaticName.isNullOrEmpty() && !placementId.isNullOrEmpty() && appId != null
                    }
                    if (network.isEligible()) {
                        JSONObject().apply {
                            network?.run {
                                put("pmn_id", programmaticName)
                                put("pmn_app_id", appId)
                                put("pmn_placement", placementId)
                                // The session key is only sent when the session id is present and
                                // not empty.
                                if (sessionId?.isNotEmpty() == true) {
                                    put("pmn_session", sessionId)
                                }
                                put("instance_data", JSONObject(instanceData))
                            }
                        }.run {
                            jsonArray.put(this)
                        }
                    } else {
                        Logger.debug("AuctionRequestBody - Skipping network, as it has missing compulsory fields - $network")
                    }
                }
        }
        conversion.onFailure { e ->
            Logger.error("AuctionRequestBody - Error when converting programmatic bids to json", e)
        }
        return jsonArray
    }
}
