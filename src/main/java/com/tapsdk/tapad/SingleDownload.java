/*
 * run wraps download so that however it ends, stopped is set and any awaitStopped waiters wake.
 * download sends one GET to the first URL with the request's headers, resuming from the file's
 * length when allowed. It streams the body to the file in 8 KB reads, reports start, progress and
 * then completion or error, and updates status. A pause or cancel ends the run quietly, with no
 * callback and no status change.
 */
package com.tapsdk.tapad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP download into one file. With supportResume an existing partial file is continued
 * through a Range request (a server that ignores the range restarts it from zero). Setting
 * pauseFlag, or cancelling, stops it at the next read; the partial file stays for a resume.
 * status: 1 queued, 2 running, 3 paused, 4 completed, 5 failed, 6 canceled.
 */
public class SingleDownload implements Runnable {
    /**
     * Shared by every download, so all of them reuse one connection pool.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onStart(long downloadedBytes, long totalBytes);

        void onProgress(int progress, long downloadedBytes, long totalBytes, double speed);

        void onComplete(File file);

        void onError(int errorCode, String errorMessage);
    }

    public final DownloadRequest request;
    public final File file;
    /**
     * Volatile because the download thread writes it while other threads, awaitStopped among them,
     * read it.
     */
    public volatile int status = 1;
    public final AtomicBoolean pauseFlag = new AtomicBoolean(false);
    public final AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public Callback callback;
    private final Object stopLock = new Object();
    private boolean stopped;

    public SingleDownload(DownloadRequest request, File file, Callback callback) {
        this.request = request;
        this.file = file;
        this.callback = callback;
    }

    private boolean halted() {
        return pauseFlag.get() || cancelFlag.get();
    }

    @Override
    public void run() {
        try {
            download();
        } finally {
            synchronized (stopLock) {
                stopped = true;
                stopLock.notifyAll();
            }
        }
    }

    /** Waits up to timeoutMs for the run to stop writing the file. */
    public void awaitStopped(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (stopLock) {
            // A download still at status 1 ends the wait at once. That covers one that never ran
            // and one halted before it set status 2. The loop checks again after each wake, so a
            // spurious wakeup only uses up part of the time left.
            while (!stopped && status != 1) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    stopLock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void download() {
        if (halted()) {
            return;
        }
        status = 2;
        // Without supportResume, or with no file yet, the download starts at byte 0 and the file
        // is overwritten.
        long existing = request.supportResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(request.urls.get(0));
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> e : request.headers.entrySet()) {
                for (String value : e.getValue()) {
                    if (value != null) {
                        builder.addHeader(e.getKey(), value);
                    }
                }
            }
        }
        if (existing > 0) {
            // For example, a 3000-byte partial file sends Range bytes=3000- and asks only for the
            // rest.
            builder.header("Range", "bytes=" + existing + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            // 416 means the range starts at or past the end, so the partial file is taken as the
            // whole file and reported with downloaded and total both equal to its length.
            if (response.code() == 416 && existing > 0) {
                // Nothing left past the partial file: it is the whole file.
                status = 4;
                callback.onStart(existing, existing);
                callback.onComplete(file);
                return;
            }
            if (!response.isSuccessful()) {
                fail(response.code(), "HTTP " + response.code());
                return;
            }
            // Only 206 means the range was honoured. A 200 carries the whole file, so the count
            // restarts at zero and the file is overwritten.
            boolean append = response.code() == 206;
            if (!append) {
                existing = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // With 3000 bytes on disk and a 7000-byte body, total is 10000. An unknown length (-1)
            // makes total -1, which turns off both percent progress and the final size check.
            long total = length >= 0 ? existing + length : -1;
            callback.onStart(existing, total);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long started = System.currentTimeMillis();
            long done = existing;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before the write, so after a pause or cancel the buffer just read is
                    // dropped and the file keeps only whole earlier buffers.
                    if (halted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Integer percent, with a callback only when it changes: 4567 of 10000 gives
                    // 45. Speed counts this run's bytes per second, with elapsed time floored at 1
                    // ms so it never divides by zero.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long ms = Math.max(1, System.currentTimeMillis() - started);
                        callback.onProgress(progress, done, total, (done - existing) * 1000.0 / ms);
                    }
                }
            }
            if (halted()) {
                return;
            }
            // A body that ends short of a known length fails with code -2 rather than completing.
            if (total >= 0 && done != total) {
                fail(-2, "incomplete body: " + done + " of " + total);
                return;
            }
            status = 4;
            callback.onComplete(file);
        } catch (Exception e) {
            // Exceptions raised after a pause or cancel are not reported as errors.
            if (!halted()) {
                fail(-1, String.valueOf(e.getMessage()));
            }
        }
    }

    private void fail(int code, String message) {
        status = 5;
        callback.onError(code, message);
    }
}
