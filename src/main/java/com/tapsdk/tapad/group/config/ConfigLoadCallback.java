/*
 * Handles the server's media config answer during SDK init. For each network listed, it builds a
 * MediaConfig from the answer plus the app's own settings and privacy switches, records it in the
 * manager's map, counts it and starts that network's init. After the loop it loads the local space
 * config, sets the all-loaded flag and asks the manager for a completion check. The counter, the
 * flag and initOk are the caller's objects, passed unchanged to every startNetworkInit and
 * checkInitComplete call, so they act as init state shared across these calls.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;

import com.tapsdk.tapad.ApiClient;
import com.tapsdk.tapad.MediaGlobalSettings;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The media config answer: each network the media runs on (other than TAP, started already) gets
 * its MediaConfig and its adapter's init; then the spaces of the local config are asked for, and
 * the media config counts as loaded. A failed media config ends init with a failure.
 */
public final class ConfigLoadCallback implements ApiClient.ConfigCallback {
    /**
     * Code passed to onInitFail when the media config request itself fails.
     */
    public static final int ERROR_MEDIA_CONFIG = 3005;

    private final DirichletConfigManager manager;
    /**
     * The counter, the all-loaded flag and initOk are not created here; the same instances go on
     * to the manager's init and completion calls.
     */
    private final AtomicInteger counter;
    private final AtomicBoolean isAllMediaLoaded;
    private final AtomicInteger initOk;
    private final DirichletSdk.InitListener listener;
    private final DirichletAdConfig adConfig;
    private final MediaGlobalSettings settings;
    private final Context context;

    public ConfigLoadCallback(DirichletConfigManager manager, AtomicInteger counter, AtomicBoolean isAllMediaLoaded,
                              AtomicInteger initOk, DirichletSdk.InitListener listener, DirichletAdConfig adConfig,
                              MediaGlobalSettings settings, Context context) {
        this.manager = manager;
        this.counter = counter;
        this.isAllMediaLoaded = isAllMediaLoaded;
        this.initOk = initOk;
        this.listener = listener;
        this.adConfig = adConfig;
        this.settings = settings;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONArray medias = response.optJSONArray("media_configs");
        // A missing media_configs array skips the loop, so no network is counted or started and
        // only the local config load and the completion check run.
        for (int i = 0; medias != null && i < medias.length(); i++) {
            JSONObject media = medias.optJSONObject(i);
            // A null network gets no MediaConfig and no init, the same as TAP.
            AdNetworkType network = AdNetworkType.getAdNetworkForValue(media.optInt("network_type"));
            if (network == null || network == AdNetworkType.AD_TAP) {
                continue;
            }
            MediaConfig conf = new MediaConfig();
            conf.type = network;
            conf.mediaId = media.optString("media_id");
            // Name, debug flag, shake and the four privacy switches come from the app's
            // DirichletAdConfig, not from the server answer; only the id and the key differ per
            // network.
            conf.mediaName = adConfig.mMediaName;
            conf.mediaKey = media.optString("media_key");
            conf.isDebug = adConfig.mIsDebug;
            conf.enableShake = adConfig.shakeEnabled;
            conf.isCanUseWifiState = adConfig.mCustomController.isCanUseWifiState();
            conf.isCanUseAndroidId = adConfig.mCustomController.isCanUseAndroidId();
            conf.isCanUsePhoneState = adConfig.mCustomController.isCanUsePhoneState();
            conf.isCanUseLocation = adConfig.mCustomController.isCanUseLocation();
            conf.applyMediaGlobalSettings(settings);
            // If the same network is listed twice, the second entry replaces the first in the map,
            // but both are still counted and both start an init.
            manager.mediaConfigMap.put(network, conf);
            // Incremented before startNetworkInit, so the counter already includes this network
            // when its init starts.
            counter.incrementAndGet();
            manager.startNetworkInit(counter, isAllMediaLoaded, initOk, context, network, conf, listener);
        }
        // The local space config is requested only after every listed network's init has been
        // started.
        manager.loadLocalConfig(context, adConfig);
        // Set only once every network has been counted and started, just before this callback's
        // own completion check.
        isAllMediaLoaded.set(true);
        // This check runs even when the loop started no network.
        manager.checkInitComplete(counter, isAllMediaLoaded, initOk, listener);
    }

    @Override
    public void onFail(Exception e) {
        // On failure no network init starts and the local config is not loaded; a non-null
        // listener gets the failure once, with ERROR_MEDIA_CONFIG and the exception's message.
        DirichletADLogger.e("media config failed: " + e.getMessage());
        if (listener != null) {
            listener.onInitFail(ERROR_MEDIA_CONFIG, "media config failed: " + e.getMessage());
        }
    }
}
