/*
 * Receives compliance result codes; onCompliance forwards to onComplianceResult by default, so
 * implementing that one method covers both.
 */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)

    fun onCompliance(code: Int, extra: Map<String, Any>?) = onComplianceResult(code, extra)

    fun onFirstLogin() {}
}
