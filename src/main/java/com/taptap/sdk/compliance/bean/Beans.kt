/*
 * Plain value types for compliance config, identity verification, login and play or payment
 * checks, compared by value as data classes.
 */
package com.taptap.sdk.compliance.bean

data class RealNameConfig(val manualAuthEnable: Boolean)

/** The bound user's anti-addiction rules: age range, and the hours [playStartHour, playEndHour) a minor may play. */
data class UserAntiConfig(val ageLimit: Int, val playStartHour: Int, val playEndHour: Int)

data class IdentityVerifyState(val verifyState: String, val accessToken: String)

/**
 * Either part may be null in a response.
 */
data class IdentityVerifyInfo(val forceShowView: Int?, val identityVerifyState: IdentityVerifyState?)

data class LoginCertificate(val type: String, val token: String)

data class LoginEntity(val type: String, val token: String, val isFromTapToken: Boolean)

/**
 * title and description may be null; TapComplianceSettings.generateAlertMessage turns null into
 * empty strings.
 */
data class CheckPlayResult(val remainTime: Int, val title: String?, val description: String?)

data class CheckPaymentResult(val status: Boolean, val title: String, val description: String)
