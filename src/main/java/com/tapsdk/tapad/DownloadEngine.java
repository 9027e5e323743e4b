package com.tapsdk.tapad;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the downloads, one background run per id, reporting through EngineCallback.
 */
public final class DownloadEngine {
    private static volatile DownloadEngine instance;

    public final Context context;
    public final Map<String, MultiPartDownload> multiPartTasks = new ConcurrentHashMap<>();
    public final Map<String, SingleDownload> singleTasks = new ConcurrentHashMap<>();

    private DownloadEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new DownloadEngine(context);
                }
            }
        }
        return instance;
    }

    public void enqueue(String id, DownloadRequest request, File dir) {
        SingleDownload download = new SingleDownload(request, new File(dir, request.fileName), new EngineCallback(id));
        singleTasks.put(id, download);
        app.util.BackgroundExecutor.executor.execute(download);
    }

    /** Stops the id's download and deletes its partial file. */
    public void cancel(String id) {
        SingleDownload download = singleTasks.remove(id);
        if (download == null) {
            download = multiPartTasks.remove(id);
        }
        if (download != null) {
            download.cancelFlag.set(true);
            download.status = 6;
            download.awaitStopped(2000);
            download.file.delete();
        }
    }
}
