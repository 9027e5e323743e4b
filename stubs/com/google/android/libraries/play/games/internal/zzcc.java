package com.google.android.libraries.play.games.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for a Play Games internal: reads the active network from the ConnectivityManager. */
public final class zzcc {
    private final Context context;

    public zzcc(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public NetworkInfo zza() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
