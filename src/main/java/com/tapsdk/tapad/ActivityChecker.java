/*
 * Answers two questions about activities: which Activity a context wraps, and whether an activity
 * is one of the SDK's own ad screens, judged by the package prefix of its class name.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a context.
 */
public final class ActivityChecker {
    public static Activity findActivity(Context context) {
        // Unwraps base contexts until an Activity turns up. Any context that is not a
        // ContextWrapper, null included, ends the loop with a null result.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The SDK's own ad screens, which keep their own countdown. */
    public static boolean isIgnored(Activity activity) {
        return activity != null && activity.getClass().getName().startsWith("com.tapsdk.tapad.stub.activity.");
    }
}
