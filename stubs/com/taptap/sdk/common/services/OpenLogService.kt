/*
 * Stand-in for the TapTap open-log service (play-duration telemetry): it keeps the extra
 * parameters it is given and writes them to the log (tag "OpenLogService") instead of sending them.
 * Found through ServiceManagerComponent by META-INF/services.
 */
package com.taptap.sdk.common.services

import android.util.Log

interface OpenLogService {
    fun setExtraAppDurationParams(params: Map<String, String>)
}

class TapOpenLogService : OpenLogService {
    private val durationParams = mutableMapOf<String, String>()

    override fun setExtraAppDurationParams(params: Map<String, String>) {
        durationParams.putAll(params)
        Log.i("OpenLogService", "duration params $durationParams")
    }
}
