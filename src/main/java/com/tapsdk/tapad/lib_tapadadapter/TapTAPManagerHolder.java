/*
 * Starts TapAD for the mediation layer. init rejects a config without a media key or with media id
 * "0". It then stores the application context, runs startTapAd to build the shared tapAdNative
 * loader, and starts the click helpers before reporting success. initSuccess and tapAdNative are
 * process-wide and read by the reward loader, which reports TapAD as not started until init has
 * run.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.AdManager;
import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.DeviceInfoStarter;
import com.tapsdk.tapad.FeedAdManager;
import com.tapsdk.tapad.UrlConfig;
import com.tapsdk.tapad.SdkRuntime;
import com.tapsdk.tapad.PriceCipher;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.DeepLinkTracker;
import com.tapsdk.tapad.InstallTracker;
import com.tapsdk.tapad.UserAgentProvider;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.MediaConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The TapAD network's adapter: TapAD's start, with the media's TapAD settings. Its reward loader is
 * TapTAPRewardVideoLoadRunnable.
 */
public final class TapTAPManagerHolder {
    public static final AtomicBoolean initSuccess = new AtomicBoolean(false);
    /** TapAD's loader, made by the start. */
    public static volatile TapAdNative tapAdNative;

    public TapTAPManagerHolder() {
    }

    public void init(Context context, MediaConfig config, IAdIpc$IInitListener listener) {
        // TextUtils.isEmpty covers a null key as well as an empty one.
        if (TextUtils.isEmpty(config.mediaKey) || "0".equals(config.getMediaId())) {
            listener.onInitFail(-1, "TapAD media id or key missing");
            return;
        }
        // Stores the application context, so nothing holds on to the caller's activity.
        AppContextHolder.context = context.getApplicationContext();
        startTapAd(context, config);
        // Ad clicks: the download user agent and host list, installs awaited before a restart, deep-link returns.
        UserAgentProvider.SingletonHolder.INSTANCE.initWhiteListAsync(context);
        UserAgentProvider.SingletonHolder.INSTANCE.initUserAgent();
        InstallTracker.checkOnInit(context);
        DeepLinkTracker.getInstance().startTracking(context);
        // Set only after every step has returned; a step that throws leaves it false and the
        // listener unanswered.
        initSuccess.set(true);
        listener.onInitSuccess();
    }

    /** TapAD's start: its loader for the media, and the parts its loads rely on. */
    private static void startTapAd(Context context, MediaConfig config) {
        // getMediaId must be a decimal long here; any other text throws NumberFormatException.
        TapAdConfig tapAdConfig = new TapAdConfig(Long.parseLong(config.getMediaId()), config.mediaKey);
        // Only keys of 64 or more characters set the cipher key, taking everything from index 32
        // on. A 64-character key gives its last 32 characters; shorter keys leave PriceCipher.key
        // as it was.
        if (config.mediaKey.length() >= 64) {
            PriceCipher.key = config.mediaKey.substring(32);
        }
        AdManager.getInstance();
        DeviceInfoStarter.start(context);
        SdkRuntime.getInstance().serverConfig.lossNoticeUrl = UrlConfig.resolve(UrlConfig.mainApiUrl, "/ad/loss_notice");
        // Written last, after the other start steps have run.
        tapAdNative = new FeedAdManager(context.getApplicationContext(), tapAdConfig);
    }
}
