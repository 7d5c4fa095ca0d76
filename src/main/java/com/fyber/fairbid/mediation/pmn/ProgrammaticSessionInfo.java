package com.fyber.fairbid.mediation.pmn;

/** What a programmatic network tells the auction about itself: its programmatic name, app id and session token. */
public class ProgrammaticSessionInfo {
    private final String programmaticName;
    private final String appId;
    private final String sessionId;

    public ProgrammaticSessionInfo(String programmaticName, String appId, String sessionId) {
        this.programmaticName = programmaticName;
        this.appId = appId;
        this.sessionId = sessionId;
    }

    public String getProgrammaticName() {
        return programmaticName;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
