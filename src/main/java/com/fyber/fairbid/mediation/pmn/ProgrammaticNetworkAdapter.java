package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.EnumSet;

/** A network adapter that also bids in the auction. */
public interface ProgrammaticNetworkAdapter {
    EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    /** The network's bid token for the instance, or null when it has none. */
    ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel, MediationRequest mediationRequest);

    /** Whether the instance can bid for the request: by default, when its ad type bids at all. */
    default boolean supportsProgrammatic(String instanceId, MediationRequest mediationRequest) {
        return getAllProgrammaticAdTypeCapabilities().contains(mediationRequest.getAdType());
    }

    default FetchConstraintsWhileOnScreen programmaticFetchConstraintsWhileShowing() {
        return FetchConstraintsWhileOnScreen.NONE;
    }
}
