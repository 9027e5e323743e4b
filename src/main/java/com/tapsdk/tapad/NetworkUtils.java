/*
 * Reads connectivity through ConnectivityManager's older NetworkInfo API, which describes the
 * default network as one object.
 */
package com.tapsdk.tapad;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    /** True when the active network is connected; false with no manager or no network. */
    public static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
