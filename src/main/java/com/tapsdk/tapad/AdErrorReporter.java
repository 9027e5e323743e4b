/*
 * Sends load failures to the log and to the caller's error listener, and parses tracking data from
 * a JSON string.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.TrackBackData;

import org.json.JSONObject;

/**
 * Turns a failed load into the listener's onError(code, message). An AdLoadException keeps its
 * code; anything else is reported as COMMON_NO_AD_ERROR's code with its own message.
 */
public final class AdErrorReporter {

    public static void reportError(Throwable error, TapAdNative.ErrorListener listener, long spaceId, AdFormat format) {
        int code = SdkErrorType.COMMON_NO_AD_ERROR.errorCode.code;
        // A null error is not an AdLoadException, so it gets the default code and a null message.
        if (error instanceof AdLoadException) {
            code = ((AdLoadException) error).code;
        }
        String message = error != null ? error.getMessage() : null;
        TapADLogger.e(format + " load failed, space " + spaceId + ": " + code + " " + message);
        // The failure is always logged first. With no listener, the callback is simply skipped.
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Reads TrackBackData written as JSON (space_id, request_id, req_uuid); null when it is not.
     */
    public static TrackBackData parseTrackBackData(String information) {
        try {
            JSONObject json = new JSONObject(information);
            // A missing space_id becomes -1, and a missing request_id or req_uuid becomes null.
            return new TrackBackData(json.optLong("space_id", -1L), json.optString("request_id", null),
                    json.optString("req_uuid", null));
        } catch (Exception e) {
            return null;
        }
    }
}
