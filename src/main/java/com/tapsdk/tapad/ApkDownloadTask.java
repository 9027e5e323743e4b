package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The download of one ad's APK into downloadDir, under the ad's task key, through the engine.
 */
public final class ApkDownloadTask {
    /** The APK directory, in the app's files ("tapad_apk/", shared through the FileProvider). */
    public static volatile String downloadDir;

    public final Context context;
    public final AdInfo adInfo;
    public final String downloadId;
    public volatile boolean paused;

    public ApkDownloadTask(Context context, AdInfo adInfo) {
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        this.downloadId = TaskKeys.keyOf(adInfo);
        dir(context);
    }

    public static String dir(Context context) {
        if (downloadDir == null) {
            downloadDir = new File(context.getFilesDir(), "tapad_apk").getPath();
        }
        return downloadDir;
    }

    public ApkUrlInfo getApkUrlInfo() {
        return adInfo.appInfo == null ? null : adInfo.appInfo.apkUrlInfo;
    }

    /** Waits until the paused download has stopped writing its file. */
    public void flush() {
        SingleDownload download = DownloadEngine.getInstance(context).singleTasks.get(downloadId);
        if (download != null) {
            download.awaitStopped(2000);
        }
    }

    public void start() {
        ApkUrlInfo urlInfo = getApkUrlInfo();
        if (urlInfo == null || urlInfo.url == null || urlInfo.url.isEmpty()) {
            throw new IllegalStateException("no APK url");
        }
        DownloadRequest.Builder builder = new DownloadRequest.Builder().addUrl(urlInfo.url);
        builder.fileName = downloadId;
        builder.directory = downloadDir;
        builder.supportResume = true;
        builder.headers = new HashMap<>();
        List<String> agent = new ArrayList<>();
        agent.add(UserAgentProvider.SingletonHolder.INSTANCE.getUserAgent(urlInfo.url));
        builder.headers.put("User-Agent", agent);
        File dir = new File(downloadDir);
        dir.mkdirs();
        DownloadEngine engine = DownloadEngine.getInstance(context);
        // A run left from an earlier record stops first; its partial file is continued.
        SingleDownload old = engine.singleTasks.remove(downloadId);
        if (old != null) {
            old.cancelFlag.set(true);
            old.awaitStopped(2000);
        }
        engine.enqueue(downloadId, new DownloadRequest(builder), dir);
    }
}
