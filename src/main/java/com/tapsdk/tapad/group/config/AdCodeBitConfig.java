/*
 * Plain data for one ad code within a space, read by GroupAdLoadTask. network picks the adapter
 * loader, priority orders the waterfall, biddingType marks RTB codes, and spaceConfig supplies the
 * bidding timeout.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.BiddingType;
import com.tapsdk.tapad.SplashConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;

/** One ad code of a space: the network and its own position id, with the code's settings. */
public final class AdCodeBitConfig {
    public AdNetworkType network;
    public long codePosId;
    public long cacheExpire;
    public long timeout;
    public long codeVersion;
    public String networkSpaceId;
    public String customConfig;
    public int priority;
    public int isDirectAd;
    public int supportVideoCache;
    public BiddingType biddingType;
    public MediaConfig mediaConfig;
    public AdSpaceConfig spaceConfig;
    public boolean renderType;
    public boolean directAd;
    public AdType cacheMode;
    public AdType requestAdType;
    public SplashConfig splashConfig;

    public String getNetworkSpaceId() {
        return networkSpaceId;
    }

    public AdSpaceConfig getSpaceConfig() {
        return spaceConfig;
    }

    /** An interstitial code's style from its custom config ("insert_style"): 1 half screen, else full screen. */
    public int getInsertStyle() {
        try {
            // A null or malformed customConfig, or one without the key, yields 0, so full screen
            // is the default; for example {"insert_style":1} yields 1.
            return new org.json.JSONObject(customConfig).optInt("insert_style", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
