/*
 * Read-only view over one ad code's JSON object. Each getter reads its key again on every call, so
 * nothing is parsed or checked up front, and a value that can't be read as the requested type
 * falls back the same way a missing one does.
 */
package com.tapsdk.tapad.group.entities;

import org.json.JSONObject;

/** One ad code of a space in the space config answer; a field left out reads as 0, false or "". */
public final class DirichletSdk$AdCodeBitConfig {
    private final JSONObject json;

    /**
     * Keeps the given object without copying it, so later changes to that object show through the
     * getters.
     */
    DirichletSdk$AdCodeBitConfig(JSONObject json) {
        this.json = json;
    }

    /** The code's ad network, by number. */
    public static final class NetworkType {
        private final int number;

        NetworkType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    public NetworkType getNetworkType() {
        // A new NetworkType wrapper is made on every call, so two calls give equal numbers but
        // different objects.
        return new NetworkType(json.optInt("network_type"));
    }

    public String getNetworkSpaceId() {
        return json.optString("network_space_id");
    }

    public long getCodePosId() {
        return json.optLong("code_pos_id");
    }

    public int getBiddingType() {
        return json.optInt("bidding_type");
    }

    public int getPriority() {
        return json.optInt("priority");
    }

    public long getTimeout() {
        return json.optLong("timeout");
    }

    public long getCacheExpire() {
        return json.optLong("cache_expire");
    }

    public int getIsDirectAd() {
        return json.optInt("is_direct_ad");
    }

    public int getCacheMode() {
        return json.optInt("cache_mode");
    }

    /**
     * Read with optBoolean: only true or the text "true" gives true; any number, 1 included, gives
     * false.
     */
    public boolean getRenderType() {
        return json.optBoolean("render_type");
    }

    public long getCodeVersion() {
        return json.optLong("code_version");
    }

    public String getCustomConfig() {
        return json.optString("custom_config");
    }
}
