/*
 * Holds a programmatic ad with a list of network models, and passes callback start and finish
 * times and the bid info to FetchResultWrapper.
 */
package app.mediation

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.ads.PMNAd

class PmnAuctionResult(
    val pmnAd: PMNAd,
    val programmaticNetworks: List<NetworkModel>,
    callbackStarted: Long,
    callbackFinished: Long,
    override val auctionData: BidInfo,
    ) : FetchResultWrapper(callbackStarted, callbackFinished, auctionData)
