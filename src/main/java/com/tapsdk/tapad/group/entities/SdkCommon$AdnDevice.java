/*
 * Device part for the ad networks; toJson always writes sdk_int and writes manufacturer only when
 * it is not null.
 */
package com.tapsdk.tapad.group.entities;

import org.json.JSONObject;

public final class SdkCommon$AdnDevice {
    public String manufacturer;
    public int sdkInt;

    JSONObject toJson() throws Exception {
        return new JSONObject().put("manufacturer", manufacturer).put("sdk_int", sdkInt);
    }
}
