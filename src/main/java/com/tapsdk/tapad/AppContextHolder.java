package com.tapsdk.tapad;

import android.content.Context;

/** The application context of the SDK, set by TapAD's start. */
public final class AppContextHolder {
    public static volatile Context context;
}
