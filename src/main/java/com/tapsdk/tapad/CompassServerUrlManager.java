/*
 * Keeps the server URLs received in a protobuf list in SafeSP under "server_urls" and picks the
 * URL to use. It falls back to DefaultServerUrl.URL when the network state can't be read, there is
 * no connection, or nothing is stored. It also reads the "sdk_status_open" switch from the same
 * preferences.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CompassServerUrlManager {
    public static volatile CompassServerUrlManager instance;
    public final Context context;
    public final SafeSP safeSp;

    /**
     * Holds the application context, so a caller passing an Activity does not keep it alive. A
     * null SafeSP is only logged; every method then falls back.
     */
    public CompassServerUrlManager(Context context) {
        this.context = context.getApplicationContext();
        this.safeSp = SafeSP.getInstance();
        if (this.safeSp == null) {
            DirichletADLogger.e("CompassServerUrlManager: Failed to initialize SafeSP");
        }
    }

    public void saveServerUrls(@NonNull com.tapsdk.tapad.protobuf.Internal.ProtobufList serverUrlsList) {
        if (safeSp == null) {
            return;
        }

        // An empty list leaves the previously stored set as it is rather than clearing it.
        if (serverUrlsList.isEmpty()) {
            return;
        }

        try {
            Set<String> urls = new HashSet<>();
            for (String url : (com.tapsdk.tapad.protobuf.Internal.ProtobufList<String>) serverUrlsList) {
                // Only non-empty http or https URLs are kept, and the HashSet collapses
                // duplicates.
                if (!TextUtils.isEmpty(url) && (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://"))) {
                    urls.add(url);
                }
            }

            // If every entry was rejected, the old stored set is kept rather than replaced with an
            // empty one.
            if (!urls.isEmpty()) {
                safeSp.putStringSet("server_urls", urls);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With no SafeSP, or on an exception, this returns true. With SafeSP present but not
     * initialized it returns false. A missing key counts as enabled.
     */
    public boolean isSdkEnabled() {
        if (safeSp == null) {
            return true;
        }
        try {
            return SafeSP.isInitialized() && safeSp.preferences.getBoolean("sdk_status_open", true);
        } catch (Exception e) {
            return true;
        }
    }

    @NonNull
    public String getServerUrl() {
        // Without the ACCESS_NETWORK_STATE permission, hasNetwork stays false and the default URL
        // is returned.
        boolean hasNetwork = false;
        if (PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                hasNetwork = NetworkUtils.isConnected(connectivityManager);
            } catch (Exception ignored) {
            }
        }

        if (!hasNetwork) {
            return DefaultServerUrl.URL;
        }

        List<String> urlList = getServerUrlList();
        // The URLs come from a HashSet, so "first" is whichever the set happens to iterate first,
        // not the order the server sent.
        String url = urlList.isEmpty() ? "" : urlList.get(0);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return DefaultServerUrl.URL;
    }

    @NonNull
    private List<String> getServerUrlList() {
        // Returns a fresh mutable list in every case, so callers never touch the stored set.
        if (safeSp == null) {
            return new ArrayList<String>();
        }

        try {
            Set<String> urls = safeSp.getStringSet("server_urls", new HashSet<String>());
            return new ArrayList<>(urls);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
