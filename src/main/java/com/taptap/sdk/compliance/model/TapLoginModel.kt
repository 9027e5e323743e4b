/*
 * Reads the TapTap login module's current account; no account means not logged in and an empty
 * token.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.login.TapTapLogin

/** The TapTap sign-in state, as the login module keeps it. */
object TapLoginModel {
    fun isTapLoggedIn(): Boolean = TapTapLogin.getCurrentTapAccount() != null

    /** The signed-in TapTap account's token id, "" when there is none. */
    fun accessToken(): String = TapTapLogin.getCurrentTapAccount()?.kid ?: ""

    /**
     * Only checks that a token id is present locally; no server is asked.
     */
    fun checkAccessTokenLocally(): Boolean = accessToken().isNotEmpty()
}
