package com.tapsdk.tapad;

import android.app.Application;

/**
 * TapAD's process-wide manager; made once AppContextHolder.context is set, it registers the
 * ActivityTracker with the application.
 */
public final class AdManager {
    private static volatile AdManager instance;

    private AdManager() {
        if (AppContextHolder.context instanceof Application) {
            ((Application) AppContextHolder.context).registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null && AppContextHolder.context != null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
}
