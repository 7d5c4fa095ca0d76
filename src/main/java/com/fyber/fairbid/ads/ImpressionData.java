package com.fyber.fairbid.ads;

/** What the host is told of an ad shown: its placement's kind, the fill's network, instance, demand and price. */
public interface ImpressionData {
    PlacementType getPlacementType();

    /** What the impression pays, from the fill's price; 0 while the impression isn't stored. */
    double getNetPayout();

    String getNetworkInstanceId();

    /** Who bought the impression, as the fill names it. */
    String getDemandSource();

    /** The network whose SDK shows the ad. */
    String getRenderingSdk();

    /** How many ads of this kind the user saw in the session. */
    int getImpressionDepth();

    String getAdUnitId();

    int getRequestId();
}
