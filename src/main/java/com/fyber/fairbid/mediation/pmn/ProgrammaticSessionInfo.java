package com.fyber.fairbid.mediation.pmn;

/** What a bidding network sends with the auction request: its instance's network name, its app id and its bid token. */
public class ProgrammaticSessionInfo {
    private final String networkName;
    private final String appId;
    private final String sessionData;

    public ProgrammaticSessionInfo(String networkName, String appId, String sessionData) {
        this.networkName = networkName;
        this.appId = appId;
        this.sessionData = sessionData;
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
}
