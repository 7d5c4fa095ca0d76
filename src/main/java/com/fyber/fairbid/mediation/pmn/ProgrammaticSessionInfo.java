package com.fyber.fairbid.mediation.pmn;

import java.util.Collections;
import java.util.List;

/**
 * What a bidding network sends with the auction request: its instance's network name, its app id and its bid token;
 * or, for a network that bids through a query, its SDK's version, the query (as the bid token), the request agent
 * and the banner sizes a bid may answer in.
 */
public class ProgrammaticSessionInfo {
    private final String networkName;
    private final String appId;
    private final String sessionData;
    private final String version;
    private final String requestAgent;
    private final List<String> sizes;

    /**
     * Token form: version and request agent are null, and sizes is an empty list, never null.
     */
    public ProgrammaticSessionInfo(String networkName, String appId, String sessionData) {
        this.networkName = networkName;
        this.appId = appId;
        this.sessionData = sessionData;
        this.version = null;
        this.requestAgent = null;
        this.sizes = Collections.emptyList();
    }

    /**
     * Query form: the query goes where a token would (getSessionData), and network name and app id
     * are null. Sizes is kept as given, so it may be null.
     */
    public ProgrammaticSessionInfo(String version, String queryId, String requestAgent, List<String> sizes) {
        this.networkName = null;
        this.appId = null;
        this.sessionData = queryId;
        this.version = version;
        this.requestAgent = requestAgent;
        this.sizes = sizes;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionData() {
        return sessionData;
    }

    public String getVersion() {
        return version;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public List<String> getSizes() {
        return sizes;
    }
}
