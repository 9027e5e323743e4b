/*
 * Stand-in for the TapTap compliance telemetry: each event is written to the log (tag
 * "ComplianceTracker") instead of being sent.
 */
package com.taptap.sdk.compliance.internal

import android.util.Log

object ComplianceTracker {
    fun trackStart(action: String, sessionId: String) {
        Log.i("ComplianceTracker", "start $action session=$sessionId")
    }

    fun trackSuccess(action: String, sessionId: String, params: Map<String, String>) {
        Log.i("ComplianceTracker", "success $action session=$sessionId $params")
    }

    fun trackFail(action: String, sessionId: String, params: Map<String, String>, code: Int, message: String) {
        Log.i("ComplianceTracker", "fail $action session=$sessionId $params code=$code $message")
    }

    fun trackCancel(action: String, sessionId: String, params: Map<String, String>) {
        Log.i("ComplianceTracker", "cancel $action session=$sessionId $params")
    }
}
