/*
 * Receives the init result of one ad network and feeds it into a group-wide completion check.
 * Every listener from the same startup shares pendingCount, successCount and the finished flag
 * with its siblings. Each callback decrements the pending count, counts a success when there is
 * one, and asks DirichletConfigManager.checkInitComplete whether the whole group is done. Only
 * then does it fill its own params map with network and version data and dispatch event 9 on
 * success or 10 on failure.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkInitListener implements IAdIpc$IInitListener {
    public final DirichletConfigManager configHelper;
    public final AdNetworkType networkType;
    public final MediaConfig mediaConfig;
    /**
     * Wall-clock milliseconds when init began; each callback reports the elapsed time from here as
     * init_time.
     */
    public final long startTime;
    public final AtomicInteger pendingCount;
    public final AtomicInteger successCount;
    public final AtomicBoolean finished;
    public final DirichletSdk.InitListener listener;
    public final HashMap<String, Object> params;

    public NetworkInitListener(DirichletConfigManager configHelper, AdNetworkType networkType, MediaConfig mediaConfig, long startTime,
                        AtomicInteger pendingCount, AtomicInteger successCount, AtomicBoolean finished, DirichletSdk.InitListener listener) {
        this.configHelper = configHelper;
        this.networkType = networkType;
        this.mediaConfig = mediaConfig;
        this.startTime = startTime;
        this.pendingCount = pendingCount;
        this.successCount = successCount;
        this.finished = finished;
        this.listener = listener;
        this.params = new HashMap<>();
    }

    @Override
    public AdNetworkType getType() {
        return networkType;
    }

    @Override
    public void onInitSuccess() {
        long time = System.currentTimeMillis() - startTime;
        // The counters change before checkInitComplete so the check already sees this network as
        // finished; success is counted only on this path, never in onInitFail.
        pendingCount.decrementAndGet();
        successCount.incrementAndGet();
        configHelper.checkInitComplete(pendingCount, finished, successCount, listener);

        putVersionInfo();
        params.put("init_time", time);
        DirichletADLogger.i(networkType + "广告初始化成功");
        EventDispatcher.getInstance().dispatch(9, params);
    }

    @Override
    public void onInitFail(int errCode, String errMsg) {
        long time = System.currentTimeMillis() - startTime;
        pendingCount.decrementAndGet();
        configHelper.checkInitComplete(pendingCount, finished, successCount, listener);

        putVersionInfo();
        // A failure adds error_code and error_msg on top of the shared network fields and
        // init_time.
        params.put("error_code", errCode);
        params.put("error_msg", errMsg);
        params.put("init_time", time);
        DirichletADLogger.i(networkType + "广告初始化失败：" + errCode + ", " + errMsg);
        EventDispatcher.getInstance().dispatch(10, params);
    }

    public void putVersionInfo() {
        params.put("ad_network_type", networkType.getValue());
        params.put("ad_network_media_id", mediaConfig.getMediaId());
        // Only AD_TT and AD_GDT get SDK and adapter versions; any other network type sends just
        // its type value and media id.
        if (networkType == AdNetworkType.AD_TT) {
            params.put("csj_sdk_version", SdkRuntime.getInstance().getSdkVersion(AdNetworkType.AD_TT));
            params.put("csj_sdk_adapter_version", SdkRuntime.getInstance().getAdapterVersion(AdNetworkType.AD_TT));
        }
        if (networkType == AdNetworkType.AD_GDT) {
            params.put("gdt_sdk_version", SdkRuntime.getInstance().getSdkVersion(AdNetworkType.AD_GDT));
            params.put("gdt_sdk_adapter_version", SdkRuntime.getInstance().getAdapterVersion(AdNetworkType.AD_GDT));
        }
    }
}
