/*
 * Reads and writes booleans and strings in one private preferences file named tap_sdk_kv. Writes
 * use apply, so they reach disk in the background.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.SharedPreferences

/** The SDK's key-value store; init gives it the application's context. */
object KVUtil {

    /**
     * Null until init, so reads give false or an empty string and writes are dropped until then.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("tap_sdk_kv", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean = prefs?.getBoolean(key, false) ?: false

    fun putBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getString(key: String): String = prefs?.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        prefs?.edit()?.remove(key)?.apply()
    }
}
