/*
 * Checks whether the current process holds a permission and dispatches the permission name and
 * result as event 58 through EventDispatcher.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public final class PermissionChecker {
    public static boolean hasPermission(Context context, String permissionName) {
        // A null context returns false and dispatches nothing.
        if (context == null) {
            return false;
        } else {
            HashMap<String, Object> permissionResult = new HashMap<String, Object>();
            permissionResult.put("permission", permissionName);
            // Checks against this process's own pid and uid.
            boolean result =
                    context.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            permissionResult.put("result", result);

            EventDispatcher.getInstance().dispatch(58, permissionResult);

            return result;
        }
    }
}
