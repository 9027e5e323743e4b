/*
 * Decides the bound user's play state: adults are answered unlimited at once, minors get their
 * remaining time from PlayLogApi.checkPlay before success is reported. Each check starts a new
 * session id, which TimingModel's uploads then carry.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.api.PlayLogApi
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.internal.TapComplianceCode
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError
import com.taptap.sdk.kit.internal.extensions.generateSessionId

/** The bound user's play state: adults play unlimited, a minor's remaining time comes from the play log. */
object PlayLogModel {

    var sessionId = ""

    fun checkUserState(callback: TapTapCallback<Int>) {
        // Without a bound user the check fails with code -1 and nothing else changes.
        val user = UserModel.getCurrentUser() ?: return callback.onFail(TapGeneralError(-1, "no user bound"))
        // Generated before the adult test, so every check, adult or not, starts a new session.
        sessionId = generateSessionId()
        if (user.isAdult()) return callback.onSuccess(TapComplianceCode.CODE_COMPLIANCE_CHECK_UNLIMITED)
        PlayLogApi.checkPlay(user.accessToken, object : TapTapCallback<CheckPlayResult> {
            override fun onSuccess(result: CheckPlayResult?) {
                // A null result counts as no time left.
                user.remainTime = result?.remainTime ?: 0
                callback.onSuccess(TapComplianceCode.CODE_COMPLIANCE_CHECK_GET_STATUS_SUCCESS)
            }

            override fun onFail(exception: TapGeneralError?) = callback.onFail(exception)
        })
    }
}
