/*
 * Each call returns a fresh random UUID as a string.
 */
package com.taptap.sdk.kit.internal.extensions

import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()
