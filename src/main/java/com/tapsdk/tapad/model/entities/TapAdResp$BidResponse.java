/*
 * Wraps the bid response's JSON object. parseFrom decodes UTF-8 bytes into JSON and toByteArray
 * writes the same form back, so a response can round-trip through bytes. The id getters return
 * empty text for a missing key.
 */
package com.tapsdk.tapad.model.entities;

import com.tapsdk.tapad.protobuf.Internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The ad server's answer to a bid: its request ids and ads, read from and written as JSON. */
public final class TapAdResp$BidResponse {
    public final JSONObject json;

    public TapAdResp$BidResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * Malformed JSON, or JSON that is not an object, throws JSONException.
     */
    public static TapAdResp$BidResponse parseFrom(byte[] data) throws JSONException {
        return new TapAdResp$BidResponse(new JSONObject(new String(data, StandardCharsets.UTF_8)));
    }

    public byte[] toByteArray() {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getRequestId() {
        return json.optString("request_id");
    }

    public String getRequestUuid() {
        return json.optString("request_uuid");
    }

    public int getAdsCount() {
        JSONArray ads = json.optJSONArray("ads");
        // A missing or non-array ads key counts as zero ads.
        return ads == null ? 0 : ads.length();
    }

    public Internal.ProtobufList<TapAdResp$AdObject> getAdsList() {
        Internal.ProtobufList<TapAdResp$AdObject> list = new Internal.ProtobufList<>();
        // Builds fresh wrappers on every call, and returns an empty list when there are no ads.
        for (int i = 0; i < getAdsCount(); i++) {
            list.add(new TapAdResp$AdObject(json.optJSONArray("ads").optJSONObject(i)));
        }
        return list;
    }
}
