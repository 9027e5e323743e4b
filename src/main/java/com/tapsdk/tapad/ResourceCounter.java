/*
 * Library-internal static counter with a shared key set. decrementCounter lowers count but never
 * below zero, and always returns 0.0f.
 */
package com.tapsdk.tapad;

import androidx.annotation.RestrictTo;

import java.util.HashSet;

// 静态计数器：维护计数与键集合
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ResourceCounter {

    public static int count = 0;

    public static final HashSet activeKeys = new HashSet<>();

    public static float decrementCounter() {
        if (count > 0) count--;
        return 0.0f;
    }

}
