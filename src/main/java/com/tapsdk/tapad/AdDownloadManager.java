/*
 * Runs ad APK downloads, each keyed by TaskKeys.keyOf(adInfo) and held as a DownloadTaskRecord in
 * activeTasks. The public start, resume, pause and cancel calls only post work to the WorkerThread
 * handler, so the record lookups and state changes in the private methods run on that one thread
 * in posting order. startDownload creates an ApkDownloadTask and subscribes handleEvent on
 * DownloadEventBus under the task key, so engine events drive each record through the
 * DownloadState values. Every state change and progress update is forwarded to the optional
 * listener on the main thread, and the key stages are sent to EventTracker with parameters found
 * through the session store.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Simple download manager.
 * Manages task lifecycle and state, delegates storage and resume to the download engine.
 */
public final class AdDownloadManager {
    
    /**
     * A record moves IDLE→STARTING→DOWNLOADING, then to PAUSED, COMPLETED, FAILED or CANCELED.
     * IDLE is never stored and only stands in for a key with no record.
     */
    public enum DownloadState {
        IDLE, STARTING, DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELED
    }
    
    public interface DownloadListener {
        void onStatusChanged(@NonNull String key, @NonNull DownloadState state);

        void onProgressChanged(@NonNull String key, int progress);
    }
    
    /**
     * Holds the application context weakly, so once it is collected startDownload logs and returns
     * without starting anything.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Maps a task key to its DownloadTaskRecord. It is unsynchronized, and the do* methods mutate
     * it only inside runnables posted to the worker handler.
     */
    public final HashMap activeTasks = new HashMap<>();
    /**
     * Built with a StoreLookup, so its lookups read the live activeTasks map and find nothing once
     * a key has been canceled and removed.
     */
    public final DownloadSessionStore downloadStore;
    /**
     * It is volatile so that a listener set on any thread is seen by the notify methods. Each of
     * them reads it into a local exactly once.
     */
    public volatile DownloadListener listener;

    /**
     * Resume download on the worker thread
     */
    public final void resume(@NonNull final AdInfo adInfo) {
        // Posting means the resume happens later and in queue order after any earlier start, pause
        // or cancel for the same key.
        WorkerThread.getInstance().handler.post(() -> AdDownloadManager.this.doResume(adInfo));
    }

    /**
     * Pause download on the worker thread
     */
    public final void pause(@NonNull final AdInfo adInfo) {
        WorkerThread.getInstance().handler.post(() -> AdDownloadManager.this.doPause(adInfo));
    }

    /**
     * Cancel download on the worker thread
     */
    public final void cancel(@NonNull final AdInfo adInfo) {
        WorkerThread.getInstance().handler.post(() -> AdDownloadManager.this.doCancel(adInfo));
    }

    /**
     * Resume download with state validation
     * MUST be called on background thread
     */
    private void doResume(@NonNull AdInfo adInfo) {
        String taskKey = TaskKeys.keyOf(adInfo);
        DownloadTaskRecord task = (DownloadTaskRecord) this.activeTasks.get(taskKey);
        
        // Only PAUSED or FAILED records can resume. For example, a second resume arriving while
        // the record is DOWNLOADING is dropped silently.
        if (task == null || (task.state != DownloadState.PAUSED && task.state != DownloadState.FAILED)) {
            return;
        }
        DownloadState downloadState = task.state;


        DownloadState failedState = DownloadState.FAILED;
        // The reason is "retry_after_error" when resuming from FAILED and "user_resume" when
        // resuming from PAUSED.
        String resumeReason = downloadState != failedState ? "user_resume" : "retry_after_error";
        DownloadSessionStore store = this.downloadStore;
        // Tracking is sent only when the session store still resolves the key to an AdInfo and
        // DownloadTrackingHelper allows it. Exceptions from the tracker are logged and never stop
        // the resume.
        AdInfo trackedInfo = ((StoreLookup) store.lookup).findAdInfo(taskKey);
        if (trackedInfo != null) {
            AdFormat adFormat = ((StoreLookup) store.lookup).findAdFormat(taskKey);
            if (DownloadTrackingHelper.shouldTrack(trackedInfo)) {
                HashMap params = DownloadTrackingHelper.baseParams(trackedInfo);
                params.put("resume_reason", resumeReason);
                EventTracker tracker = EventTracker.getInstance();
                String requestId = trackedInfo.trackBackData.requestId;
                String trackId = trackedInfo.trackId;
                String packageName = DownloadTrackingHelper.packageName(trackedInfo);
                if (tracker.enabled) {
                    try {
                        tracker.track("e9250d84", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat).put(packageName, "package_name").putAll(params).build());
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error tracking download_resumed", e);
                    }
                }
            }
        }
        DownloadEvent.Builder eventBuilder = null;
        ApkDownloadTask downloadTask = task.downloadTask;
        // A downloader with no id or no valid URL restarts nothing, so the record ends FAILED.
        DownloadState resumedState = DownloadState.FAILED;

        // Resume existing/new downloader
        if (downloadTask != null) {
            String downloadId = downloadTask.downloadId;
            if (downloadId != null) {
                downloadTask.paused = false;
                // The type-4 resume event goes to the bus before the URL is checked, so
                // subscribers get it even when no new request is enqueued.
                eventBuilder = new DownloadEvent.Builder(4, downloadId);
                DownloadEvent resumeEvent = new DownloadEvent(eventBuilder);
                DownloadEventBus.getInstance().post(resumeEvent);

                ApkUrlInfo urlInfo = downloadTask.getApkUrlInfo();
                // With no usable URL, resumedState stays FAILED. A PAUSED record then notifies
                // FAILED, while a FAILED record stays unchanged and sends no callback.
                if (urlInfo != null && !TextUtils.isEmpty(urlInfo.url)) {
                    // The file name is the task key, so the resumed request writes to the same
                    // file in downloadDir that the first download used.
                    String fileName = TaskKeys.keyOf(downloadTask.adInfo);

                    DownloadRequest.Builder requestBuilder = new DownloadRequest.Builder().addUrl(urlInfo.url);
                    requestBuilder.fileName = fileName;
                    requestBuilder.directory = ApkDownloadTask.downloadDir;
                    // supportResume lets the engine continue from bytes already written instead of
                    // starting the file over.
                    requestBuilder.supportResume = true;
                    requestBuilder.multiThread = true;
                    
                    List<String> hosts = UserAgentProvider.whiteList;
                    String userAgent = UserAgentProvider.SingletonHolder.INSTANCE.getUserAgent(urlInfo.url);
                    if (requestBuilder.headers == null) {
                        requestBuilder.headers = new HashMap<>();
                    }
                    // Headers maps a name to a list of values, and the user agent for this URL is
                    // appended under "User-Agent".
                    List list = (List) requestBuilder.headers.get("User-Agent");
                    if (list == null) {
                        list = new ArrayList<>();
                        requestBuilder.headers.put("User-Agent", list);
                    }
                    list.add(userAgent);
                    if (requestBuilder.urls.isEmpty()) {
                        throw new IllegalArgumentException("At least one URL is required");
                    }
                    DownloadRequest request = new DownloadRequest(requestBuilder);
                    File file = new File(ApkDownloadTask.downloadDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    DownloadEngine engine = DownloadEngine.getInstance(downloadTask.context);
                    String id = downloadTask.downloadId;
                    // The id is dropped from both engine maps before enqueue, so any stale
                    // multi-part or single entry from the paused run cannot clash with the new
                    // request under the same id.
                    engine.multiPartTasks.remove(id);
                    engine.singleTasks.remove(id);
                    engine.enqueue(id, request, file);
                    resumedState = DownloadState.DOWNLOADING;
                } else {
                    TapADLogger.e("APKDownload resume no validUrl");
                }
            }
            // A downloader that lacks a download id also ends here with resumedState still FAILED.
            // A record with no downloader at all instead gets a new one from startDownload, which
            // replaces the record.
            updateState(task, resumedState);
        } else {
            // Create new download task
            startDownload(task.adFormat, adInfo, taskKey);
        }
    }

    /**
     * Pause download with state validation
     * MUST be called on background thread
     */
    private void doPause(@NonNull AdInfo adInfo) {
        String taskKey = TaskKeys.keyOf(adInfo);
        DownloadTaskRecord task = (DownloadTaskRecord) this.activeTasks.get(taskKey);

        // Pausing acts only on DOWNLOADING records. STARTING, PAUSED and the other states are left
        // as they are.
        if (task == null || task.state != DownloadState.DOWNLOADING) {
            return;
        }
        ApkDownloadTask downloadTask = task.downloadTask;
        if (downloadTask != null) {
            // Pause and flush the existing downloader
            if (downloadTask.downloadId != null) {
                downloadTask.paused = true;
                DownloadEngine engine = DownloadEngine.getInstance(downloadTask.context);
                String downloadId = downloadTask.downloadId;
                // The engine keeps multi-part and single downloads in separate maps, so the id is
                // looked up in the multi-part map first and in the single map only when it is
                // absent there.
                MultiPartDownload multiPart = (MultiPartDownload) engine.multiPartTasks.get(downloadId);
                if (multiPart != null) {
                    // Only a status of 2 is changed to 3 and reported through onPaused. Under any
                    // other status the engine task is left alone, though the downloader is still
                    // flushed and the record still becomes PAUSED.
                    if (multiPart.status == 2) {
                        multiPart.pauseFlag.set(true);
                        multiPart.status = 3;
                        // Besides setting the pause flag, a multi-part download has its worker
                        // threads stopped explicitly.
                        multiPart.stopWorkers();
                        SingleDownload.Callback callback = multiPart.callback;
                        if (callback != null) {
                            ((EngineCallback) callback).onPaused();
                        }
                    }
                } else {
                    SingleDownload single = (SingleDownload) engine.singleTasks.get(downloadId);
                    if (single != null && single.status == 2) {
                        single.pauseFlag.set(true);
                        single.status = 3;
                        SingleDownload.Callback singleCallback = single.callback;
                        if (singleCallback != null) {
                            ((EngineCallback) singleCallback).onPaused();
                        }
                    }
                }
                downloadTask.flush();
            }
            // The record becomes PAUSED even when the downloader has no id and nothing was
            // actually stopped in the engine.
            updateState(task, DownloadState.PAUSED);
            
            // ObservabilityManager: Track download paused
            task.updateDuration();

            // The progress sent with the pause event is the last percentage stored by
            // handleEvent's progress case, not a fresh value from the engine.
            int progress = task.progress;
            DownloadSessionStore store = this.downloadStore;
            AdInfo trackedInfo = ((StoreLookup) store.lookup).findAdInfo(taskKey);
            if (trackedInfo != null) {
                AdFormat adFormat = ((StoreLookup) store.lookup).findAdFormat(taskKey);
                if (DownloadTrackingHelper.shouldTrack(trackedInfo)) {
                    HashMap params = DownloadTrackingHelper.baseParams(trackedInfo);
                    params.put("pause_reason", "user_pause");
                    params.put("progress_when_paused", progress);
                    EventTracker tracker = EventTracker.getInstance();
                    String requestId = trackedInfo.trackBackData.requestId;
                    String trackId = trackedInfo.trackId;
                    String packageName = DownloadTrackingHelper.packageName(trackedInfo);
                    if (tracker.enabled) {
                        try {
                            tracker.track("ee00dc91", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat).put(packageName, "package_name").putAll(params).build());
                        } catch (Exception e) {
                            TapADLogger.e("ObservabilityManager: Error tracking download_paused", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancel download with state validation
     * MUST be called on background thread
     */
    private void doCancel(@NonNull AdInfo adInfo) {
        String taskKey = TaskKeys.keyOf(adInfo);
        DownloadTaskRecord task = (DownloadTaskRecord) this.activeTasks.get(taskKey);
        // Unlike pause and resume, cancel runs in any state, including COMPLETED and FAILED.
        if (task == null) {
            return;
        }

        ApkDownloadTask downloadTask = task.downloadTask;
        if (downloadTask != null) {
            // Stop the existing downloader
            if (downloadTask.downloadId != null) {
                DownloadEngine.getInstance(downloadTask.context).cancel(downloadTask.downloadId);
            }
        }

        task.updateDuration();
        // The state is set to CANCELED before the record is removed, so the listener still gets
        // the CANCELED callback for this key.
        updateState(task, DownloadState.CANCELED);

        DownloadEventBus eventBus = DownloadEventBus.getInstance();
        // Clearing this key's handler, last event and pending events on the bus means later engine
        // events for it reach no handleEvent. Any that slip through find no record and return.
        eventBus.handlers.remove(taskKey);
        eventBus.lastEvents.remove(taskKey);
        eventBus.pendingEvents.remove(taskKey);
        // Once removed, the key reads as IDLE, so a later start() downloads it again from a new
        // record.
        this.activeTasks.remove(taskKey);
    }
    
    /**
     * Update state and notify listener
     * MUST be called on background thread
     */
    public final void updateState(@NonNull DownloadTaskRecord task, @NonNull DownloadState newState) {
        // The state is written even when unchanged, but listeners hear only real transitions. For
        // example, FAILED to FAILED sends nothing.
        DownloadState oldState = task.state;
        task.state = newState;

        if (oldState != newState) {
            notifyStateChanged(task.key, oldState, newState);
        }
    }
    
    /**
     * Notify progress update
     * CAN be called from any thread
     */
    public final void notifyProgress(long downloadedBytes, long totalBytes, int progress, @NonNull String taskKey) {
        DownloadListener currentListener = this.listener;
        if (currentListener != null) {
            // The captured listener is used even if the field is replaced before the runnable
            // runs. The byte counts travel along but are not passed on by notifyProgressListener.
            MainThreadExecutor.post(() -> {
                notifyProgressListener(currentListener, taskKey, progress, downloadedBytes, totalBytes);
            });
        }
    }
    
    /**
     * Notify state change
     * CAN be called from any thread
     */
    public final void notifyStateChanged(@NonNull String taskKey, @NonNull DownloadState oldState, @NonNull DownloadState newState) {
        DownloadListener currentListener = this.listener;
        if (currentListener != null) {
            MainThreadExecutor.post(() -> {
                notifyStateListener(currentListener, taskKey, oldState, newState);
            });
        }
    }

    /**
     * Start download if package is not installed
     */
    public final void start(@NonNull final AdInfo adInfo, @NonNull final AdFormat adFormat) {
        // start only posts the work. The install check and any download happen later on the worker
        // thread in startIfNeeded.
        WorkerThread.getInstance().handler.post(() -> AdDownloadManager.this.startIfNeeded(adInfo, adFormat));
    }

    private void startIfNeeded(AdInfo adInfo, AdFormat adFormat) {
        // Without a package name there is nothing to check or download, so the call only logs.
        if (adInfo.appInfo == null || adInfo.appInfo.packageName == null) {
            TapADLogger.e("SimpleDownloadManager: Invalid AdInfo for download");
            return;
        }

        String taskKey = TaskKeys.keyOf(adInfo);

        // Check if already downloading or completed
        DownloadTaskRecord existingTask = (DownloadTaskRecord) activeTasks.get(taskKey);
        DownloadState currentState = existingTask != null ? existingTask.state : DownloadState.IDLE;

        // PAUSED, FAILED, CANCELED and unknown keys fall through. In those cases startDownload
        // replaces the existing record with a new one instead of resuming it.
        if (currentState == DownloadState.COMPLETED ||
                currentState == DownloadState.DOWNLOADING ||
                currentState == DownloadState.STARTING) {
            return;
        }

        // Check if package is already installed
        Context context = contextRef.get();

        // Start new download
        if (context == null || !PackageUtils.isAppInstalled(context, adInfo)) {
            // A collected context skips the install check, and startDownload then logs and returns
            // on that same null context.
            startDownload(adFormat, adInfo, taskKey);
        } else {
            // When the app is already installed, a COMPLETED record is stored without any
            // download, so later start calls for it return early.
            DownloadTaskRecord task = new DownloadTaskRecord(adFormat, adInfo, taskKey);
            activeTasks.put(taskKey, task);
            updateState(task, DownloadState.COMPLETED);
        }
    }

    /**
     * Start download process
     * MUST be called on background thread
     */
    public final void startDownload(@NonNull AdFormat adFormat, @NonNull AdInfo adInfo, @NonNull String taskKey) {
        Context context = contextRef.get();
        if (context == null) {
            TapADLogger.e("SimpleDownloadManager: Context is null, cannot start download");
            return;
        }

        // Create task
        DownloadTaskRecord task = new DownloadTaskRecord(adFormat, adInfo, taskKey);
        // The record is stored and set to STARTING before the downloader is built, so a failure
        // below leaves a FAILED record in activeTasks rather than no record.
        activeTasks.put(taskKey, task);
        updateState(task, DownloadState.STARTING);

        // Create internal downloader
        try {
            // Any exception from building, subscribing, registering or starting is caught below
            // and only moves the record to FAILED.
            ApkDownloadTask downloadTask = new ApkDownloadTask(context, adInfo);
            task.downloadTask = downloadTask;

            // Set up event handler
            DownloadEventBus.getInstance().subscribe(taskKey, event -> {
                handleEvent(taskKey, event);
            });

            // Store task
            downloadStore.register(taskKey);

            // Start download
            downloadTask.start();
            // DOWNLOADING is set right after start() returns, not on the first engine event.
            updateState(task, DownloadState.DOWNLOADING);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Failed to start download for ").append(taskKey).append(": "));
            updateState(task, DownloadState.FAILED);
        }
    }

    /**
     * Handle download events
     * MUST be called on background thread
     */
    private void handleEvent(String key, DownloadEvent event) {
        // Events for canceled keys, or for keys replaced and no longer in the map, are ignored
        // here.
        DownloadTaskRecord task = (DownloadTaskRecord) this.activeTasks.get(key);
        if (task == null) {
            return;
        }
        // Events are switched on the index from ActionCodeMapper.toIndex rather than on the raw
        // event type. Indices with no case, such as 6, are ignored.
        switch (ActionCodeMapper.toIndex(event.type)) {
            case 0:
                // A negative startTime means it has not been set yet. Whichever of cases 0, 1 or 3
                // arrives first records the elapsedRealtime clock once.
                if (task.startTime < 0) {
                    task.startTime = SystemClock.elapsedRealtime();
                }
                DownloadSessionStore startStore = this.downloadStore;
                AdInfo startedInfo = ((StoreLookup) startStore.lookup).findAdInfo(key);
                if (startedInfo != null) {
                    AdFormat startedFormat = ((StoreLookup) startStore.lookup).findAdFormat(key);
                    if (DownloadTrackingHelper.shouldTrack(startedInfo)) {
                        HashMap startParams = DownloadTrackingHelper.baseParams(startedInfo);
                        startParams.put("app_size", DownloadTrackingHelper.appSize(startedInfo));
                        EventTracker startTracker = EventTracker.getInstance();
                        String startRequestId = startedInfo.trackBackData.requestId;
                        String startTrackId = startedInfo.trackId;
                        String startPackage = DownloadTrackingHelper.packageName(startedInfo);
                        if (startTracker.enabled) {
                            try {
                                startTracker.track("4e8f1de8", new TrackParamsBuilder().requestId(startRequestId).trackId(startTrackId).adType(startedFormat).put(startPackage, "package_name").putAll(startParams).build());
                            } catch (Exception startError) {
                                TapADLogger.e("ObservabilityManager: Error tracking download_started", startError);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (task.startTime < 0) {
                    task.startTime = SystemClock.elapsedRealtime();
                }
                // The stored progress feeds the pause event's progress_when_paused. The listener
                // is told about every progress event, whatever its value.
                int newProgress = event.progress;
                task.progress = newProgress;
                notifyProgress(event.downloadedBytes, event.totalBytes, newProgress, key);
                DownloadSessionStore progressStore = this.downloadStore;
                int progress = task.progress;
                long downloadedBytes = event.downloadedBytes;
                long totalBytes = event.totalBytes;
                double speed = event.speed;
                AdInfo progressInfo = ((StoreLookup) progressStore.lookup).findAdInfo(key);
                if (progressInfo != null) {
                    AdFormat progressFormat = ((StoreLookup) progressStore.lookup).findAdFormat(key);
                    if (DownloadTrackingHelper.shouldTrack(progressInfo)) {
                        // Only whole tens are tracked. A progress of 30 is sent and 35 is not, and
                        // two events at 30 are each sent.
                        if (progress % 10 == 0) {
                            HashMap progressParams = DownloadTrackingHelper.baseParams(progressInfo);
                            EventTracker progressTracker = EventTracker.getInstance();
                            String requestId = progressInfo.trackBackData.requestId;
                            String trackId = progressInfo.trackId;
                            String pkg = DownloadTrackingHelper.packageName(progressInfo);
                            if (progressTracker.enabled) {
                                try {
                                    progressTracker.track("20057761", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(progressFormat).put(pkg, "package_name").put(progress, "progress_percent").put(downloadedBytes, "downloaded_bytes").put(totalBytes, "total_bytes").put(speed, "download_speed").putAll(progressParams).build());
                                } catch (Exception exProgress) {
                                    TapADLogger.e("ObservabilityManager: Error tracking download_progress", exProgress);
                                }
                            }
                        }
                    }
                }
                break;
            // Cases 2 and 4 only fold elapsed time into the record's duration and change no state.
            case 2:
            case 4:
                task.updateDuration();
                break;
            case 3:
                if (task.startTime < 0) {
                    task.startTime = SystemClock.elapsedRealtime();
                }
                break;
            case 5:
                // COMPLETED is set and posted to the listener before the completion tracking below
                // runs.
                updateState(task, DownloadState.COMPLETED);

                // The file size comes from the ad's AppInfo, not from the bytes downloaded, and is
                // 0 when AppInfo is absent.
                long fileSize = 0;
                AppInfo appInfo = task.adInfo.appInfo;
                if (appInfo != null) {
                    fileSize = appInfo.fileSize;
                }

                DownloadSessionStore completeStore = this.downloadStore;
                task.updateDuration();
                long duration = task.duration;
                // Duration is read and then reset to 0, so the completion event carries the total
                // accumulated so far and any later accumulation starts fresh.
                task.duration = 0L;
                AdInfo completedInfo = ((StoreLookup) completeStore.lookup).findAdInfo(key);
                if (completedInfo != null) {
                    AdFormat completedFormat = ((StoreLookup) completeStore.lookup).findAdFormat(key);
                    if (DownloadTrackingHelper.shouldTrack(completedInfo)) {
                        HashMap completeParams = DownloadTrackingHelper.baseParams(completedInfo);
                        EventTracker completeTracker = EventTracker.getInstance();
                        String requestId = completedInfo.trackBackData.requestId;
                        String trackId = completedInfo.trackId;
                        String pkg = DownloadTrackingHelper.packageName(completedInfo);
                        if (completeTracker.enabled) {
                            try {
                                completeTracker.track("57c0fe07", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(completedFormat).put(pkg, "package_name").put(duration, "download_duration").put(fileSize, "file_size").putAll(completeParams).build());
                            } catch (Exception e) {
                                TapADLogger.e("ObservabilityManager: Error tracking download_completed", e);
                            }
                        }
                    }
                }
                break;
            case 7:
                TapADLogger.e("SimpleDownloadManager: Download failed for " + key + ": " + event.errorMessage);
                task.updateDuration();
                updateState(task, DownloadState.FAILED);

                DownloadSessionStore failStore = this.downloadStore;
                int errorCode = event.errorCode;
                String errorMessage = event.errorMessage;
                AdInfo failedInfo = ((StoreLookup) failStore.lookup).findAdInfo(key);
                if (failedInfo != null) {
                    AdFormat failedFormat = ((StoreLookup) failStore.lookup).findAdFormat(key);
                    // A null error message is tracked as "Unknown error". The log line above
                    // prints the raw value, which may be null.
                    String message = errorMessage != null ? errorMessage : "Unknown error";
                    if (DownloadTrackingHelper.shouldTrack(failedInfo)) {
                        HashMap failParams = DownloadTrackingHelper.baseParams(failedInfo);
                        EventTracker failTracker = EventTracker.getInstance();
                        String requestId = failedInfo.trackBackData.requestId;
                        String trackId = failedInfo.trackId;
                        String pkg = DownloadTrackingHelper.packageName(failedInfo);
                        if (failTracker.enabled) {
                            try {
                                failTracker.track("ebb3b947", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(failedFormat).put(pkg, "package_name").put(errorCode, "error_code").put(message, "error_message").putAll(failParams).build());
                            } catch (Exception failError) {
                                TapADLogger.e("ObservabilityManager: Error tracking download_failed", failError);
                            }
                        }
                    }
                }
                break;
            // Case 8 only marks the record CANCELED. Unlike doCancel, it keeps the record and the
            // bus subscription.
            case 8:
                task.updateDuration();
                updateState(task, DownloadState.CANCELED);
                break;
        }
    }

    /**
     * The byte counts are accepted but only the key and percentage reach the listener. A listener
     * exception is caught and logged so it cannot escape the main-thread runnable.
     */
    public static void notifyProgressListener(DownloadListener listener, String key, int progress, long downloaded, long total) {
        try {
            listener.onProgressChanged(key, progress);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Error in progress listener: "));
        }
    }

    public static void notifyStateListener(DownloadListener listener, String key, DownloadState oldState, DownloadState newState) {
        try {
            // Only the new state is passed on, and oldState is dropped. Exceptions are logged as
            // in notifyProgressListener.
            listener.onStatusChanged(key, newState);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("SimpleDownloadManager: Error in state change listener: "));
        }
    }

    public AdDownloadManager(@NonNull Context context) {
        // Keeping the application context instead of the caller's context avoids holding on to an
        // Activity.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        // The lookup is an inner class, so the store reads this manager's activeTasks directly.
        this.downloadStore = new DownloadSessionStore(new StoreLookup());
    }

    /**
     * Looks up tracked tasks by their key for the session store.
     */
    final class StoreLookup implements DownloadSessionStore.TaskLookup {
        @Nullable
        public final AdInfo findAdInfo(@NonNull String serialKey) {
            // This returns null once the key has been canceled or was never started, and every
            // tracking block above is skipped on null.
            DownloadTaskRecord task = (DownloadTaskRecord) AdDownloadManager.this.activeTasks.get(serialKey);
            return task != null ? task.adInfo : null;
        }

        @NonNull
        public final AdFormat findAdFormat(@NonNull String serialKey) {
            DownloadTaskRecord task = (DownloadTaskRecord) AdDownloadManager.this.activeTasks.get(serialKey);
            // A key with no record falls back to InterstitialAd rather than null, so the tracker
            // always gets an ad type.
            return task != null ? task.adFormat : AdFormat.InterstitialAd;
        }
    }
}
