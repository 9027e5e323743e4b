/*
 * Keeps the single bound ComplianceUser; a new identity state replaces it with a fresh user whose
 * remaining time starts at 0, and unbinding clears both the user and the anti-addiction config.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapComplianceSettings

/**
 * The bound user: the game's user identity it was bound for (the key of its cached token), the
 * token the identity check gave, and the anti-addiction config fetched for that token.
 */
class ComplianceUser(val userId: String, val accessToken: String) {
    var remainTime = 0

    /**
     * Read live from settings, so once the config is cleared isAdult answers false for every user.
     */
    val ageLimit: Int? get() = TapComplianceSettings.userAntiConfig?.ageLimit

    /**
     * No age limit counts as 0: 18 or more is adult, 16 or none is not.
     */
    fun isAdult() = (ageLimit ?: 0) >= 18

    override fun toString() = "ComplianceUser(userId=$userId, ageLimit=$ageLimit, remainTime=$remainTime)"
}

object UserModel {

    private var currentUser: ComplianceUser? = null

    fun getCurrentUser(): ComplianceUser? = currentUser

    fun updateIdentifyState(state: IdentityVerifyState) {
        currentUser = ComplianceUser(TapComplianceInternal.userId, state.accessToken)
    }

    fun unbindUser() {
        currentUser = null
        TapComplianceSettings.userAntiConfig = null
    }
}
