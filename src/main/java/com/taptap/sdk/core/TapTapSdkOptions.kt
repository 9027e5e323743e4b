/*
 * Holds the client id, token and screen orientation for TapTapSdk.init; logging starts off.
 */
package com.taptap.sdk.core

class TapTapSdkOptions(val clientId: String, val clientToken: String, var screenOrientation: Int) {
    var enableLog = false
}
