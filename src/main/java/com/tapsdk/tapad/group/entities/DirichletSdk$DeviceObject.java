/*
 * Device part of the space config request; toJson writes brand, model and os_version and leaves
 * out any that are null.
 */
package com.tapsdk.tapad.group.entities;

import org.json.JSONObject;

public final class DirichletSdk$DeviceObject {
    public String brand;
    public String model;
    public String osVersion;

    JSONObject toJson() throws Exception {
        return new JSONObject().put("brand", brand).put("model", model).put("os_version", osVersion);
    }
}
