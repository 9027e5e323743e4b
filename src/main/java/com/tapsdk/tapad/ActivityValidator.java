/*
 * The null test runs first, so isFinishing and isDestroyed are never called on null.
 */
package com.tapsdk.tapad;

import android.app.Activity;

/**
 * An Activity that cannot host anything: null, finishing or destroyed.
 */
public final class ActivityValidator {
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
