/*
 * Holds the six values one programmatic network adds to an auction request; the fields are fixed
 * at construction and read back through plain getters.
 */
package com.fyber.fairbid.mediation.pmn;

import java.util.Map;

/** One programmatic network's entry of an auction request: its session info for an instance of the ad unit. */
public class ProgrammaticNetworkInfo {
    private final String networkName;
    /**
     * The auction's name for the network: PMNAd.create matches it against the answer's pmn_id and
     * then reports networkName as the winning ad's pmnId.
     */
    private final String programmaticName;
    private final String appId;
    private final String placementId;
    private final String sessionId;
    /**
     * Kept as the caller's own map, not a copy, so later changes to it show through
     * getInstanceData.
     */
    private final Map<String, Object> instanceData;

    public ProgrammaticNetworkInfo(String networkName, String programmaticName, String appId, String placementId,
                                   String sessionId, Map<String, Object> instanceData) {
        this.networkName = networkName;
        this.programmaticName = programmaticName;
        this.appId = appId;
        this.placementId = placementId;
        this.sessionId = sessionId;
        this.instanceData = instanceData;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getProgrammaticName() {
        return programmaticName;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, Object> getInstanceData() {
        return instanceData;
    }

    @Override
    public String toString() {
        // Shows only the two names and the placement; app id, session id and instance data are
        // left out.
        return "ProgrammaticNetworkInfo{" + networkName + ", " + programmaticName + ", placement=" + placementId + "}";
    }
}
