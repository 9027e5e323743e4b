/*
 * Read-only view over one space's JSON object. The scalar getters read their key on each call,
 * while the ad code list is built once in the constructor and then handed out. The space id is
 * text here, while AdSpaceConfig keeps spaceId as a long.
 */
package com.tapsdk.tapad.group.entities;

import com.tapsdk.tapad.protobuf.Internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One space of the space config answer; a field the answer leaves out reads as 0, false or "". */
public final class DirichletSdk$AdSpaceBitConfig {
    private final JSONObject json;
    /**
     * Filled only by the constructor; the getter returns this same list, so a change made through
     * it alters the parsed space.
     */
    private final Internal.ProtobufList<DirichletSdk$AdCodeBitConfig> adCodeConfigs = new Internal.ProtobufList<>();

    DirichletSdk$AdSpaceBitConfig(JSONObject json) throws JSONException {
        this.json = json;
        // A missing ad_code_configs leaves the list empty. An entry that is not a JSON object
        // makes getJSONObject throw JSONException, so the whole space fails to parse instead of
        // that one code being skipped.
        JSONArray codes = json.optJSONArray("ad_code_configs");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            adCodeConfigs.add(new DirichletSdk$AdCodeBitConfig(codes.getJSONObject(i)));
        }
    }

    public String getSpaceId() {
        // Read as text: a numeric id in the answer comes back as its decimal text, so 1001 is
        // returned as "1001".
        return json.optString("space_id");
    }

    public int getMaxBillingManual() {
        return json.optInt("max_billing_manual");
    }

    public boolean getEnabled() {
        return json.optBoolean("enabled");
    }

    public long getVersion() {
        return json.optLong("version");
    }

    public String getSpaceUuid() {
        return json.optString("space_uuid");
    }

    public int getTitleStyle() {
        return json.optInt("title_style");
    }

    public long getRenderTimeout() {
        return json.optLong("render_timeout");
    }

    public long getBiddingTimeout() {
        return json.optLong("bidding_timeout");
    }

    public int getMaxAdRequest() {
        return json.optInt("max_ad_request");
    }

    public boolean getCacheEnabled() {
        return json.optBoolean("cache_enabled");
    }

    public String getOuterConfig() {
        return json.optString("outer_config");
    }

    public int getSupportVideoCache() {
        return json.optInt("support_video_cache");
    }

    public boolean getDirectAd() {
        return json.optBoolean("direct_ad");
    }

    public Internal.ProtobufList<DirichletSdk$AdCodeBitConfig> getAdCodeConfigsList() {
        return adCodeConfigs;
    }
}
