/*
 * Every getInstance call re-checks registration, so the tracker is registered as soon as an
 * Application context appears, even when earlier calls came before it was set.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.content.Context;

/**
 * TapAD's process-wide manager; once AppContextHolder.context is set, it has the ActivityTracker
 * registered with that application.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private Context registeredWith;

    private AdManager() {
    }

    public static AdManager getInstance() {
        INSTANCE.register();
        return INSTANCE;
    }

    private synchronized void register() {
        Context context = AppContextHolder.context;
        // Registers only when the context is an Application different from last time, so repeated
        // calls add the tracker once per application. A context that is not an Application is
        // skipped.
        if (context instanceof Application && context != registeredWith) {
            ((Application) context).registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
            registeredWith = context;
        }
    }
}
