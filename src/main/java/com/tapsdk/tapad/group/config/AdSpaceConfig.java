/*
 * Plain holder for one ad space's settings, filled field by field by other code; its only logic
 * keeps the per-load ad count at one or more.
 */
package com.tapsdk.tapad.group.config;

/** One ad space's settings from the config server. */
public final class AdSpaceConfig {
    public long spaceId;
    public long version;
    public long requestTime;
    public long renderTimeout;
    public long biddingTimeout;
    public int maxBillingManual;
    public int titleStyle;
    public int maxAdRequest;
    public int supportVideoCache;
    public boolean enabled;
    public boolean cacheEnabled;
    public String spaceUuid;
    public String outerConfig;

    /** How many ads one load asks for: maxAdRequest, at least 1. */
    public int getAdsCount() {
        // A missing or zero maxAdRequest gives 1; a value of 3 stays 3.
        return Math.max(1, maxAdRequest);
    }
}
