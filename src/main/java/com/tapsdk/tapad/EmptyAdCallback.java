/*
 * A ConfigCallback for fire-and-forget config requests: both success and failure are dropped
 * without logging.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

/** A config callback that ignores the answer. */
public final class EmptyAdCallback implements ApiClient.ConfigCallback {
    @Override
    public void onSuccess(JSONObject response) {
    }

    @Override
    public void onFail(Exception e) {
    }
}
