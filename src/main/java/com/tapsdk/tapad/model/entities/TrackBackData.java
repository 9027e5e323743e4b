/*
 * Ids copied from a bid response and handed to each of its ads; AdInfo takes its spaceId from
 * here. It is Serializable so it can travel inside a parcelled ad.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * The ids a bid response hands back for tracking.
 */
public class TrackBackData implements Serializable {
    public long spaceId;
    public String requestId;
    public String requestUuid;

    public TrackBackData(long spaceId, String requestId, String requestUuid) {
        this.spaceId = spaceId;
        this.requestId = requestId;
        this.requestUuid = requestUuid;
    }
}
