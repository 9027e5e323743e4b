/*
 * Wraps one ad's JSON object, from which AdInfo's constructor reads its fields directly.
 * getTrackId gives empty text when track_id is absent.
 */
package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/** One ad of a bid response, as the ad server sends it (a JSON object). */
public final class TapAdResp$AdObject {
    public final JSONObject json;

    public TapAdResp$AdObject(JSONObject json) {
        this.json = json;
    }

    public String getTrackId() {
        return json.optString("track_id");
    }
}
