package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.group.config.ThreadManager;

/**
 * The device-info part of TapAD's start: opens SafeSP, sets CompassServerUrlManager.instance, and
 * sets DeviceSettings (cache, then a refresh) or, on a later start, refreshes it.
 */
public final class DeviceInfoStarter {
    public static synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        if (AppContextHolder.context == null) {
            AppContextHolder.context = app;
        }
        SafeSP.init(app);
        if (CompassServerUrlManager.instance == null) {
            CompassServerUrlManager.instance = new CompassServerUrlManager(app);
        }
        if (DeviceSettings.instance == null) {
            DeviceSettings.getInstance();
        } else {
            ThreadManager.syncExecute(DeviceSettings.instance::refresh);
        }
    }
}
