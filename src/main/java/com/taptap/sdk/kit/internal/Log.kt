/*
 * Writes an info message to the Android log under the tag TapTapKit.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

fun logInfo(message: String) {
    Log.i("TapTapKit", message)
}
