package com.tapsdk.tapad;

import android.content.res.Resources;

/** Screen density conversions (dp2px and dpToPx are one), and the clock the ads compare with. */
public final class DensityUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
