// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

import android.content.Context;

/** Gives the token a bid is requested with. */
public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        // A fixed token, unlike Meta's.
        return "meta-bidder-token";
    }
}
