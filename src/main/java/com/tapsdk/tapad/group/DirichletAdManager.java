/*
 * Holds one eagerly created singleton that gives each caller a new DirichletAdNative bound to the
 * given activity; nothing is cached between calls.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

/** Hands out the ad loaders ({@link DirichletAdNative}). */
public final class DirichletAdManager {
    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNative(activity);
    }
}
