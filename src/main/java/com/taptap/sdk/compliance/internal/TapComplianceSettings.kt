/*
 * Holds the module's in-memory config and the per-user access token cache in KVUtil, and formats
 * alert payloads.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.kit.internal.utils.KVUtil

object TapComplianceSettings {

    var appComplianceOptions: RealNameConfig? = null

    var userAntiConfig: UserAntiConfig? = null

    fun getRealNameConfig(): RealNameConfig? = appComplianceOptions

    /** The token is cached per game user: the identity startup was given, which the server answers as userId. */
    private fun tokenKey(userId: String) = "compliance_access_token_v2_$userId"

    /**
     * The key is taken from TapComplianceInternal.userId at call time, so reads and writes follow
     * whichever user is current; clearAllCachedToken takes an explicit id instead.
     */
    fun getCachedAccessTokenV2(): String = KVUtil.getString(tokenKey(TapComplianceInternal.userId))

    fun cacheAccessTokenV2(token: String) = KVUtil.putString(tokenKey(TapComplianceInternal.userId), token)

    fun clearAllCachedToken(userId: String) = KVUtil.remove(tokenKey(userId))

    /**
     * Null title or description become "": (600, null, "x") gives remain_time 600, title "" and
     * description "x".
     */
    fun generateAlertMessage(remainTime: Int, title: String?, description: String?): Map<String, Any> =
            mapOf("remain_time" to remainTime, "title" to (title ?: ""), "description" to (description ?: ""))
}
