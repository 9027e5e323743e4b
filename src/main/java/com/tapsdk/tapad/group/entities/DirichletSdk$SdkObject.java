/*
 * SDK part of the request; toJson writes version and platform and drops whichever is null.
 */
package com.tapsdk.tapad.group.entities;

import org.json.JSONObject;

public final class DirichletSdk$SdkObject {
    public String version;
    public String platform;

    JSONObject toJson() throws Exception {
        return new JSONObject().put("version", version).put("platform", platform);
    }
}
