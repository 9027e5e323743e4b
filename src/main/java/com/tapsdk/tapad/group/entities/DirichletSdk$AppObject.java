/*
 * App part of the request; a null packageName drops the package_name key from its JSON.
 */
package com.tapsdk.tapad.group.entities;

import org.json.JSONObject;

public final class DirichletSdk$AppObject {
    public String packageName;

    JSONObject toJson() throws Exception {
        return new JSONObject().put("package_name", packageName);
    }
}
