/*
 * Stateless helpers: dp to px conversion by display density, and a copy of an extra-info map that
 * is never null.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/** Size conversions, and a network's extra info copied into the group's own map. */
public final class UIUtils {
    public static int dp2px(Context context, float dp) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Adds 0.5 before truncating to round to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px. A null context falls back to the system display metrics.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static Map<String, Object> transferExtraInfo(Map<String, Object> extraInfo) {
        return extraInfo == null ? new HashMap<>() : new HashMap<>(extraInfo);
    }
}
