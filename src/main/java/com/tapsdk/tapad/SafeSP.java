/*
 * A process-wide holder for one private SharedPreferences file. init builds a new instance from
 * the application context and replaces any earlier one. getInstance returns null until init has
 * run, and isInitialized lets callers check for that first.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The SDK's own preferences file, opened by TapAD's start (init). */
public final class SafeSP {
    private static volatile SafeSP instance;
    public final SharedPreferences preferences;

    private SafeSP(Context context) {
        preferences = context.getSharedPreferences("tapad_safe_sp", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new SafeSP(context.getApplicationContext());
    }

    public static SafeSP getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public void putStringSet(String key, Set<String> values) {
        // The values are copied before the write, so later changes to the caller's set are not
        // stored; apply writes in the background.
        preferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return preferences.getStringSet(key, defaultValues);
    }
}
