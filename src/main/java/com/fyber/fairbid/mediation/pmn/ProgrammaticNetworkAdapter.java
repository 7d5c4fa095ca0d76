package com.fyber.fairbid.mediation.pmn;

import app.mediation.OnScreenAdTracker;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.EnumSet;

/** A network adapter that also bids in the auction. */
public interface ProgrammaticNetworkAdapter {
    /**
     * An empty set means the network never bids; supportsProgrammatic and the test suite's bidding
     * check both rely on this.
     */
    EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    /** What puts the instance into the auction request (a token only where the network has one); null leaves it out. */
    ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel, MediationRequest mediationRequest);

    /** Whether the instance can bid for the request: by default, when its ad type bids at all. */
    default boolean supportsProgrammatic(String instanceId, MediationRequest mediationRequest) {
        // The default ignores instanceId, so every instance qualifies when the request's ad type
        // bids.
        return getAllProgrammaticAdTypeCapabilities().contains(mediationRequest.getAdType());
    }

    default FetchConstraintsWhileOnScreen programmaticFetchConstraintsWhileShowing() {
        return FetchConstraintsWhileOnScreen.NONE;
    }

    /** The network's ads on screen, for the fetch constraints; null for a network that doesn't track them. */
    default OnScreenAdTracker getOnScreenAdTracker() {
        return null;
    }
}
