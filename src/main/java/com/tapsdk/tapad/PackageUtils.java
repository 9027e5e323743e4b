/*
 * Answers installed-package questions through PackageManager and starts an app through its
 * launcher intent. The AdInfo overload reads the package name from adInfo.appInfo and gives false
 * when either one is null, so callers can pass an ad without checking it first.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The one installed-package helper (the files also call it PackageChecker, InstallChecker and
 * PackageInstallChecker).
 */
public final class PackageUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package was found; flag 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, AdInfo adInfo) {
        return adInfo != null && adInfo.appInfo != null && isAppInstalled(context, adInfo.appInfo.packageName);
    }

    /** Starts the package's launcher activity; false when it has none or the start fails. */
    public static boolean openApp(Activity activity, String packageName) {
        try {
            // A null activity or a start that throws lands in the catch below, which logs and
            // gives false.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            TapADLogger.e("PackageUtils: open " + packageName + " failed", e);
            return false;
        }
    }
}
