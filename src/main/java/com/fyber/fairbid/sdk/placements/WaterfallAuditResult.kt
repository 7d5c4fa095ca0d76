package com.fyber.fairbid.sdk.placements

import app.mediation.AdUnitInfo
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/** How a placement's waterfall ended: its winner, if any, among the networks' results. */
class WaterfallAuditResult(
    val placement: Placement,
    adUnit: AdUnitInfo,
    val mediationRequest: MediationRequest,
    winner: NetworkResult?,
    val waterfallTimeStartedAt: Long,
    val waterfallTimeFinishedAt: Long,
    val networkResults: List<NetworkResult>,
) {
    /** A waterfall that ran no network, as the test suite's own auctions start from. */
    constructor(placement: Placement, adUnit: AdUnitInfo, mediationRequest: MediationRequest, startedAt: Long, finishedAt: Long) :
        this(placement, adUnit, mediationRequest, null, startedAt, finishedAt, emptyList())

    /**
     * Java code reads adUnit and winner as plain fields, not through getters. Renaming either
     * changes that Java access.
     */
    @JvmField
    val adUnit: AdUnitInfo = adUnit

    @JvmField
    val winner: NetworkResult? = winner
}
