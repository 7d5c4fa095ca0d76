package app.mediation

class MarketplaceAuctionResult(
    /**
     * The response from Marketplace
     */
    val marketplaceAuctionResponse: MarketplaceAuctionResponse,

    /**
     * The event time for this auction
     */
    startTime: Long,
    endTime: Long,
    /**
     * Extra auction data
     */
    override val auctionData: BidInfo
) : FetchResultWrapper(startTime, endTime, auctionData)
