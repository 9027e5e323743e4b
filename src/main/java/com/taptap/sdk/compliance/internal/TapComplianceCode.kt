/*
 * Integer result codes of the compliance module, kept as compile-time constants.
 */
package com.taptap.sdk.compliance.internal

object TapComplianceCode {
    const val CODE_AGE_OVER_16 = 500
    const val CODE_OVER_ONE_HOUR = 1030
    const val CODE_NON_PLAYABLE_TIME = 1050
    const val CODE_PLAYING_TIME_LIMIT = 1050
    const val CODE_UNDERAGE_LOGIN_FAILED = 1200
    const val CODE_UNDERAGE_ON_VERIFY_ERROR = 1200
    const val CODE_UNDERAGE_ON_CANCEL = 9002

    /** States answered by PlayLogModel.checkUserState. */
    const val CODE_COMPLIANCE_CHECK_GET_STATUS_SUCCESS = 0
    /**
     * Answered for adult users without a server call; 0 is answered after a minor's remaining time
     * is fetched.
     */
    const val CODE_COMPLIANCE_CHECK_UNLIMITED = 1
}
