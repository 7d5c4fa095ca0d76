package com.fyber.fairbid.sdk.ads;

import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * A programmatic ad the auction won: the markup its network loads the ad from; from an auction answer, also its price,
 * the answer's auction object and the network (by its name in the SDK, {@link #getPmnId()}).
 */
public class PMNAd {
    private final String markup;
    private final JSONObject auctionJson;
    private final double price;
    private final String pmnId;

    /**
     * Markup only: the auction object and network are null, and the price is 0.
     */
    public PMNAd(String markup) {
        this(markup, null, 0, null);
    }

    public PMNAd(String markup, JSONObject auctionJson, double price, String pmnId) {
        this.markup = markup;
        this.auctionJson = auctionJson;
        this.price = price;
        this.pmnId = pmnId;
    }

    /** The bid of the network the auction object names (pmn_id), among those whose session info the request sent. */
    public static PMNAd create(String markup, JSONObject auctionJson, double price, List<ProgrammaticNetworkInfo> networks) {
        // The first network whose programmatic name equals pmn_id is chosen, so duplicates resolve
        // to the earliest. If none matches, this throws instead of returning null.
        String programmaticName = auctionJson == null ? "" : auctionJson.optString("pmn_id");
        for (ProgrammaticNetworkInfo network : networks) {
            if (programmaticName.equals(network.getProgrammaticName())) {
                // pmnId keeps the SDK's network name, not the auction's pmn_id.
                return new PMNAd(markup, auctionJson, price, network.getNetworkName());
            }
        }
        throw new IllegalStateException("The auction chose " + programmaticName + ", which was not in the request");
    }

    public String getMarkup() {
        return markup;
    }

    public JSONObject getAuctionJson() {
        return auctionJson;
    }

    public double getPrice() {
        return price;
    }

    public String getPmnId() {
        return pmnId;
    }

    @Override
    public String toString() {
        // Logs the markup's length, not the markup itself.
        return "PMNAd{pmnId=" + pmnId + ", price=" + price + ", markup length=" + (markup == null ? 0 : markup.length()) + "}";
    }
}
