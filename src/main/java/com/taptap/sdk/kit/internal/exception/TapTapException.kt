/*
 * A runtime exception with an integer code; TapGeneralError names the same class.
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(val code: Int, message: String?) : RuntimeException(message)

typealias TapGeneralError = TapTapException
