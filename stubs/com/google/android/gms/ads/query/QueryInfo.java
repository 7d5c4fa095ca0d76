// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

/** A bid query for an ad format: the query string a bid request carries, and the request agent. */
public final class QueryInfo {
    private final String query;
    private final String requestAgent;

    private QueryInfo(String query, String requestAgent) {
        this.query = query;
        this.requestAgent = requestAgent;
    }

    /** Answers the callback at once with a query for the format. */
    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        // Answers at once; the SDK makes the query later.
        callback.onSuccess(new QueryInfo("query-" + format.name().toLowerCase(), "request-agent"));
    }

    public String getQuery() {
        return query;
    }

    public String getRequestAgent() {
        return requestAgent;
    }
}
