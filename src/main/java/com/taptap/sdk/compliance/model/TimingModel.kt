/*
 * Keeps one timing session per bound user: bind marks the start and uploads zero seconds, unbind
 * uploads the elapsed whole seconds, and each successful upload refreshes the user's remaining
 * time. elapsedRealtime is monotonic, so clock changes do not skew the count.
 */
package com.taptap.sdk.compliance.model

import android.os.SystemClock
import com.taptap.sdk.compliance.api.PlayLogApi
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError

/**
 * Times the bound user's play and writes it to the play log. Once the log has taken the new
 * session, a minor's held-back permission to play is delivered (noticeGamePlayable).
 */
object TimingModel {

    private var startedAt = -1L
    private var timedUser: ComplianceUser? = null

    fun isTiming() = timedUser != null

    fun isAvailableTime() = (UserModel.getCurrentUser()?.remainTime ?: 0) > 0

    fun bind() {
        val user = UserModel.getCurrentUser() ?: return
        // A second bind while timing does nothing, so the start time is not reset.
        if (isTiming()) return
        startedAt = SystemClock.elapsedRealtime()
        timedUser = user
        // noticeGamePlayable runs only after this upload succeeds; a failed upload is dropped and
        // the notice is not sent.
        upload(user, 0) { TapComplianceInternal.noticeGamePlayable() }
    }

    fun unbind() {
        val user = timedUser ?: return
        timedUser = null
        // Uses the user held since bind, not the current one; 125400 ms elapsed uploads 125
        // seconds.
        upload(user, (SystemClock.elapsedRealtime() - startedAt) / 1000) {}
    }

    private fun upload(user: ComplianceUser, seconds: Long, done: () -> Unit) {
        PlayLogApi.uploadPlayLog(user.accessToken, PlayLogModel.sessionId, seconds, object : TapTapCallback<CheckPlayResult> {
            override fun onSuccess(result: CheckPlayResult?) {
                // A null result keeps the old remaining time.
                user.remainTime = result?.remainTime ?: user.remainTime
                done()
            }

            override fun onFail(exception: TapGeneralError?) {}
        })
    }
}
