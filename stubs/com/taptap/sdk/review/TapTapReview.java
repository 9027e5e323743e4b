package com.taptap.sdk.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the TapTap review module (the store's review page lives in another program). Its
 * start-up task hands it the application context; openReview then opens the game's page in the
 * installed store.
 */
public final class TapTapReview {
    private static Context context;

    private TapTapReview() {
    }

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static void openReview() {
        if (context == null) {
            throw new IllegalStateException("TapTap review is not initialized");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
