package com.windmill.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WindMill/ToBid ad SDK's entry point (the SDK and its ad servers are not part of
 * this project). Init needs a network connection, as the SDK's config fetch does; it answers on the
 * main looper.
 */
public class WindMillAd {
    private static WindMillAd sharedAds;

    private Activity activity;
    private boolean adult;
    private boolean personalized;
    private boolean debug;
    private boolean init;

    public static WindMillAd sharedAds() {
        if (sharedAds == null) {
            sharedAds = new WindMillAd();
        }
        return sharedAds;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The adult, personalization and debug flags are kept but never read in this stub, so they
     * change nothing here, unlike the WindMill SDK, where they take effect.
     */
    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean personalized) {
        this.personalized = personalized;
    }

    public void setDebugEnable(boolean debug) {
        this.debug = debug;
    }

    public boolean isInit() {
        return init;
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.length() == 0) {
                listener.onInitFailed(400, "appId is empty");
            } else if (!online) {
                listener.onInitFailed(WindMillError.ERROR_NETWORK, "network unavailable");
            } else {
                init = true;
                listener.onInitSuccess();
            }
        });
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }
}
