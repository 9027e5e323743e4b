package com.taptap.sdk.compliance.model

/** The TapTap sign-in state, as the login module keeps it. */
object TapLoginModel {
    fun isTapLoggedIn(): Boolean = false

    /** The signed-in TapTap account's token, "" when there is none. */
    fun accessToken(): String = ""

    fun checkAccessTokenLocally(): Boolean = accessToken().isNotEmpty()
}
