package com.windmill.sdk.models;

/** Stand-in for the WindMill/ToBid ad SDK's description of a shown ad. */
public class AdInfo {
    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
