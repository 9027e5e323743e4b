/*
 * Runs rewarded-video ads through the WindMill SDK for a caller that passes JSON parameters and a
 * callback object name, and reports each outcome as a JSON string through SdkBridge.callback. All
 * state lives in static fields, and the reward-ad and auto-load listeners post their work to the
 * main thread before touching it. bindActivity must come first. startInit may begin SDK init
 * early, and showRewardAd inits if needed, reuses or builds a WMRewardAd, then shows a cached ad
 * or loads one. Each request ends on close, error, timeout or a failure probe, and between
 * requests the bridge preloads the default placement, retrying on failure.
 */
package com.TapTap;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.base.AutoAdLoadListener;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 拓币激励广告桥接.
 */
public abstract class ToBidRewardAdBridge {

    /**
     * Returns at once and does the work on the main thread. The answer only ever arrives through
     * the callback object, and a null or empty callback name drops the request without any reply.
     */
    public static void showRewardAd(final String jsonParams, final String callbackObjectName) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatchShowReward(jsonParams, callbackObjectName);
            }
        });
    }

    // 只保存外壳 Activity。
    public static void bindActivity(Activity activity) {
        // requireActivity hands this Activity to SDK init, ad creation and show, and runOnMain
        // uses it for runOnUiThread. An existing rewardAd is not rebuilt here, so it keeps the
        // Activity it was created with.
        boundActivity = activity;
    }

    private static final String TAG = "ToBidRewardAd";
    private static final String APP_ID = "YOUR_TOBID_APP_ID";
    private static final String DEFAULT_PLACEMENT_ID = "YOUR_TOBID_PLACEMENT_ID";
    private static final String DEFAULT_USER_ID = "dark2_android_user";
    /**
     * Limits how long a request may wait for an ad. onLoadTimeout ignores it once a show was
     * requested or playback started.
     */
    private static final int LOAD_TIMEOUT_MS = 45000;
    /**
     * Delay before a failed preload is tried again. scheduleRetry keeps at most one such retry
     * pending.
     */
    private static final int RETRY_DELAY_MS = 15000;
    private static final int LOAD_PROBE_DELAY_MS = 1000;
    /**
     * After onInitSuccess, isInit is polled every INIT_POLL_MS until this limit. That is roughly
     * 32 polls before a check at 8000 ms fails the init.
     */
    private static final int INIT_TIMEOUT_MS = 8000;
    private static final int INIT_POLL_MS = 250;
    /**
     * Extra wait after isInit first reports true, before the bridge counts the SDK as ready.
     */
    private static final int SDK_READY_DELAY_MS = 800;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Activity boundActivity;
    private static boolean initCallbackReceived;
    /**
     * Init state. A non-empty initError is remembered, and every later initSdk call answers with
     * that failure instead of starting init again. Only onSdkReady clears it.
     */
    private static boolean sdkReady;
    private static boolean sdkInitializing;
    private static String initError;
    /**
     * Holds at most one waiting request. A newer initSdk call with a non-null runnable replaces
     * the earlier one, and both are cleared together when either runs.
     */
    private static Runnable pendingReady;
    private static Runnable pendingFailure;
    /**
     * The current ad object and the placement and user it was built for. ensureRewardAd compares
     * against these to decide whether to reuse it.
     */
    private static WMRewardAd rewardAd;
    private static String rewardPlacementId;
    private static String rewardUserId;
    /**
     * True from an accepted loadAd until a load, auto-load or play-start callback. It stops
     * startRewardLoad from issuing a second loadAd.
     */
    private static boolean loading;
    private static boolean retryScheduled;
    /**
     * activeSeq is 0 when no request is open. Otherwise it holds the current request's number from
     * requestCounter, and delayed timers and probes compare their own number to it to detect that
     * they are stale.
     */
    private static int requestCounter;
    private static int activeSeq;
    /**
     * Per-request flags, reset at the start and at the finish of a request. Once showRequested or
     * playStarted is set, timeouts, probes, load errors and play errors no longer end the request,
     * so only close or a show failure does.
     */
    private static boolean rewarded;
    private static boolean showRequested;
    private static boolean playStarted;
    /**
     * Copies of the current request's target. Listener callbacks carry no request number, so
     * handlers read these instead.
     */
    private static String activePlacementId;
    private static String activeCallback;
    private static String activeScene;

    /**
     * The returned JSON always carries success true and initStarted true, whatever the init later
     * does. Without a bound Activity the init attempt is only logged.
     */
    public static String startInit() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                initSdkSilently();
            }
        });
        JSONObject result = buildResult(true);
        putSafe(result, "initStarted", true);
        return result.toString();
    }

    private static void initSdkSilently() {
        // Before an Activity is bound, or after a failed init, the error is only logged, not
        // thrown on the main thread: a show request inits, or answers the failure.
        try {
            // Null runnables leave any callbacks a waiting show request registered untouched.
            initSdk(null, null);
        } catch (IllegalStateException error) {
            Log.w(TAG, "init skipped", error);
        }
    }

    /**
     * The callback name is checked first because every error path reports through it.
     */
    private static void dispatchShowReward(final String jsonParams, final String callbackObjectName) {
        if (callbackObjectName == null || callbackObjectName.length() == 0) {
            return;
        }
        // When the SDK is already ready, initSdk runs requestRewardAd synchronously, so exceptions
        // from it land in this catch and are reported to the callback.
        try {
            requireActivity();
            initSdk(new Runnable() {
                @Override
                public void run() {
                    requestRewardAd(jsonParams, callbackObjectName);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Reads initError when the failure fires, e.g. "ToBid init timeout: SDK token
                    // is not ready" after a poll timeout.
                    sendCallback(callbackObjectName, errorResult(initError, false).toString());
                }
            });
        } catch (Throwable error) {
            Log.w(TAG, "showRewardAd failed", error);
            sendCallback(callbackObjectName, errorResult(error.getMessage(), false).toString());
        }
    }

    private static void requestRewardAd(final String jsonParams, final String callbackObjectName) {
        // Only one request may be open. A second one gets an immediate error and leaves the first
        // undisturbed.
        if (activeSeq != 0) {
            sendCallback(callbackObjectName, errorResult("ToBid reward ad is already showing", false).toString());
            return;
        }

        // Bad or empty JSON parses to an empty object, so every value falls back. For example
        // {"scene":"level_end"} gives the default placement, the default user and scene
        // "level_end".
        final JSONObject params = parseJson(jsonParams);
        final String placementId = readParam(params, "sigmobPlacementId", DEFAULT_PLACEMENT_ID);
        final String userId = readParam(params, "userId", DEFAULT_USER_ID);
        final String sceneId = readParam(params, "scene", "reward_ad");
        final int requestSeq = ++requestCounter;
        activeSeq = requestSeq;
        rewarded = false;
        showRequested = false;
        playStarted = false;
        activePlacementId = placementId;
        activeCallback = callbackObjectName;
        activeScene = sceneId;

        // Must run before the show or load steps below, which need rewardAd to exist.
        ensureRewardAd(placementId, userId, sceneId);
        // The timer is never cancelled. onLoadTimeout instead checks that this requestSeq is still
        // the active one.
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout(requestSeq, callbackObjectName);
            }
        }, LOAD_TIMEOUT_MS);

        scheduleLoadProbe(requestSeq, callbackObjectName);

        // A preload may already have cached an ad. In that case it is shown without a new load.
        if (tryShowReadyRewardAd(requestSeq, callbackObjectName, placementId, sceneId, "click_ready")) {
            return;
        }

        // startRewardLoad also returns true when a load is running or an ad is ready, so only a
        // refused or throwing loadAd ends the request here.
        if (!startRewardLoad("click", false)) {
            finishRewardRequest(requestSeq, callbackObjectName, errorResult("ToBid reward ad load request rejected", false), "load_rejected");
        }
    }

    /**
     * Placement and user form the reuse key. The scene is not part of it, so a reused ad keeps the
     * scene from its creation in its request, while show still passes the current scene.
     */
    private static void ensureRewardAd(String placementId, String userId, String sceneId) {
        if (rewardAd != null
                && equalsNullable(rewardPlacementId, placementId)
                && equalsNullable(rewardUserId, userId)) {
            return;
        }

        // Destroying the old ad also resets loading, so the new ad may start its own load.
        destroyRewardAd();

        // If no Activity is bound, this throws after the old ad was already destroyed, which
        // leaves rewardAd null.
        Activity activity = requireActivity();
        HashMap<String, Object> mediaExt = new HashMap<>();
        mediaExt.put("scene", sceneId);
        mediaExt.put("user_id", userId);
        WMRewardAdRequest request = new WMRewardAdRequest(placementId, userId, mediaExt);
        rewardAd = new WMRewardAd(activity, request);
        rewardPlacementId = placementId;
        rewardUserId = userId;
        loading = false;

        // Each callback posts its work to the main thread. Handlers read activeSeq at run time, so
        // each event is attributed to whatever request is current then.
        rewardAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(final String placementId) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onLoadSuccess(placementId);
                    }
                });
            }

            @Override
            public void onVideoAdLoadError(final WindMillError error, final String placementId) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onLoadError(error, placementId);
                    }
                });
            }

            @Override
            public void onVideoAdPlayStart(final AdInfo adInfo) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onPlayStart(adInfo);
                    }
                });
            }

            @Override
            public void onVideoAdPlayEnd(final AdInfo adInfo) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Play end is only logged. The request finishes on close.
                        logEvent("onVideoAdPlayEnd", activeSeq, placementIdOf(adInfo), "");
                    }
                });
            }

            @Override
            public void onVideoAdPlayError(final WindMillError error, final String placementId) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onPlayError(error, placementId);
                    }
                });
            }

            @Override
            public void onVideoAdClicked(final AdInfo adInfo) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        logEvent("onVideoAdClicked", activeSeq, placementIdOf(adInfo), "");
                    }
                });
            }

            @Override
            public void onVideoRewarded(final AdInfo adInfo, final WMRewardInfo rewardInfo) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onRewarded(adInfo, rewardInfo);
                    }
                });
            }

            @Override
            public void onVideoAdClosed(final AdInfo adInfo) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onAdClosed(adInfo);
                    }
                });
            }
        });
        // SDK-driven loads. A success may show the ad for a waiting request, while a failure only
        // schedules a retry when no request is open.
        rewardAd.setAutoLoadListener(new AutoAdLoadListener() {
            @Override
            public void onAutoAdLoadSuccess(final String placementId) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        Log.d(TAG, "onAutoAdLoadSuccess placementId=" + placementId);
                        if (activeSeq != 0) {
                            // Skipped once a show was requested or playback started, so one
                            // request never shows twice.
                            if (!showRequested && !playStarted) {
                                tryShowReadyRewardAd(activeSeq, activeCallback, placementId, activeScene, "auto_load_success");
                            }
                        }
                    }
                });
            }

            @Override
            public void onAutoAdLoadFail(final WindMillError error, final String placementId) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        String message = errorText(error, "ToBid auto load failed");
                        Log.w(TAG, "onAutoAdLoadFail placementId=" + placementId + " error=" + message);
                        if (activeSeq == 0) {
                            scheduleRetry("auto_load_fail");
                        }
                    }
                });
            }
        });
    }

    /**
     * Falls back to the active request's placement, or "" when none is open.
     */
    private static String placementIdOf(AdInfo adInfo) {
        if (adInfo != null && adInfo.getPlacementId() != null && adInfo.getPlacementId().length() != 0) {
            return adInfo.getPlacementId();
        }
        return activePlacementId == null ? "" : activePlacementId;
    }

    private static void onLoadSuccess(String placementId) {
        loading = false;
        // The "preloaded" label marks a load that finished while no request was open. The ad then
        // waits in the cache for the next click.
        logEvent("onVideoAdLoadSuccess", activeSeq, placementId, activeSeq == 0 ? "preloaded" : "");
        if (activeSeq != 0 && !showRequested && !playStarted) {
            tryShowReadyRewardAd(activeSeq, activeCallback, placementId, activeScene, "load_success");
        }
    }

    /**
     * While a request is open, a load error ends it unless the show was already accepted. When
     * idle, a retry is scheduled instead.
     */
    private static void onLoadError(WindMillError error, String placementId) {
        loading = false;
        String message = errorText(error, "ToBid reward ad load failed");
        if (activeSeq != 0) {
            if (shouldIgnoreError(activeSeq, "onVideoAdLoadError", message)) {
                return;
            }
            finishRewardRequest(activeSeq, activeCallback, errorResult(message, false), "load_error");
        } else {
            Log.w(TAG, "passive preload failed placementId=" + placementId + " error=" + message);
            scheduleRetry("load_error");
        }
    }

    private static void onPlayStart(AdInfo adInfo) {
        loading = false;
        // From here on, the timeout, the probe and error callbacks leave the request alone.
        playStarted = true;
        logEvent("onVideoAdPlayStart", activeSeq, placementIdOf(adInfo), "");
    }

    private static void onPlayError(WindMillError error, String placementId) {
        String message = errorText(error, "ToBid reward ad play failed");
        // A play error after show was accepted is ignored. The request then ends on close.
        if (activeSeq != 0 && shouldIgnoreError(activeSeq, "onVideoAdPlayError", message)) {
            return;
        }
        if (activeSeq != 0) {
            finishRewardRequest(activeSeq, activeCallback, errorResult(message, false), "play_error");
        } else {
            Log.w(TAG, "passive play error placementId=" + placementId + " error=" + message);
            scheduleRetry("play_error");
        }
    }

    private static void onRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
        // Only records the flag. The outcome is reported at close, and a null rewardInfo counts as
        // not rewarded.
        rewarded = rewardInfo != null && rewardInfo.isReward();
        logEvent("onVideoRewarded", activeSeq, placementIdOf(adInfo), "rewarded=" + rewarded);
    }

    private static void onAdClosed(AdInfo adInfo) {
        // Copied first because finishRewardRequest clears activeSeq and activeCallback.
        int requestSeq = activeSeq;
        String callbackObjectName = activeCallback;
        logEvent("onVideoAdClosed", requestSeq, placementIdOf(adInfo), "rewarded=" + rewarded);
        // success stays true even without a reward. For example, an early close gives rewarded
        // false plus errMsg "ToBid reward ad closed before reward".
        JSONObject result = buildResult(true);
        putSafe(result, "rewarded", rewarded);
        putSafe(result, "placementId", placementIdOf(adInfo));
        putSafe(result, "showRequested", showRequested);
        putSafe(result, "playStarted", playStarted);
        if (!rewarded) {
            putSafe(result, "errMsg", "ToBid reward ad closed before reward");
        }
        finishRewardRequest(requestSeq, callbackObjectName, result, "closed");
        preload("closed");
    }

    /**
     * Runs LOAD_TIMEOUT_MS after its request started. It does nothing if that request already
     * finished or its show began.
     */
    private static void onLoadTimeout(int requestSeq, String callbackObjectName) {
        if (activeSeq != requestSeq || showRequested || playStarted) {
            return;
        }
        finishRewardRequest(requestSeq, callbackObjectName, errorResult("ToBid reward ad load timeout", false), "timeout");
    }

    private static void finishRewardRequest(int requestSeq, String callbackObjectName, JSONObject result, String reason) {
        // The number guard makes finishing happen once: the first of close, error, timeout or
        // probe wins, and later ones return here.
        if (activeSeq != requestSeq) {
            return;
        }
        Log.d(TAG, "finishRewardRequest seq=" + requestSeq + " result=" + result);
        // State is cleared before the callback, so a new showRewardAd made in response finds no
        // open request.
        activeSeq = 0;
        rewarded = false;
        showRequested = false;
        playStarted = false;
        activePlacementId = null;
        activeCallback = null;
        activeScene = null;
        sendCallback(callbackObjectName, result.toString());
        // Every caller here passes a non-empty reason, so each finish tries a preload. preload
        // itself returns while the SDK is not ready.
        if (reason != null && reason.length() > 0) {
            preload(reason);
        }
    }

    /**
     * Returns false with no side effect when the request is stale or no ad is ready, so the caller
     * falls back to loading.
     */
    private static boolean tryShowReadyRewardAd(int requestSeq, String callbackObjectName, String placementId, String sceneId, String reason) {
        if (activeSeq != requestSeq || rewardAd == null) {
            return false;
        }
        if (!isRewardAdReady()) {
            return false;
        }
        logEvent("tryShowReadyRewardAd", requestSeq, placementId, "reason=" + reason + " caches=" + cachedAdCount());
        showRewardAdNow(requestSeq, callbackObjectName, placementId, sceneId);
        return true;
    }

    private static void showRewardAdNow(int requestSeq, String callbackObjectName, String placementId, String sceneId) {
        try {
            if (activeSeq != requestSeq || rewardAd == null) {
                return;
            }
            // Readiness is checked again because the ad may have expired between the caller's
            // check and this call.
            if (!isRewardAdReady()) {
                finishRewardRequest(requestSeq, callbackObjectName, errorResult("ToBid reward ad is not ready", false), "not_ready");
                return;
            }
            Activity activity = requireActivity();
            HashMap<String, String> mediaExt = new HashMap<>();
            // A null or empty scene becomes "reward_ad".
            mediaExt.put("scene_id", sceneId == null || sceneId.length() == 0 ? "reward_ad" : sceneId);
            mediaExt.put("scene_desc", "黑暗领域激励视频");
            // 展示请求已经发出，之后总超时不再结束本轮。
            showRequested = true;
            // show reports refusal by returning false rather than throwing. Both cases end the
            // request below.
            boolean shown = rewardAd.show(activity, mediaExt);
            logEvent("showRewardAd", requestSeq, placementId, "shown=" + shown);
            if (!shown) {
                showRequested = false;
                finishRewardRequest(requestSeq, callbackObjectName, errorResult("ToBid reward ad show request rejected", false), "show_rejected");
            }
        } catch (Throwable error) {
            // 失败直接回调本轮失败。
            Log.w(TAG, "show loaded reward ad failed", error);
            showRequested = false;
            finishRewardRequest(requestSeq, callbackObjectName, errorResult(error.getMessage(), false), "show_error");
        }
    }

    /**
     * Re-posts itself every LOAD_PROBE_DELAY_MS. The chain stops when the request is stale, shown,
     * ready or failed.
     */
    private static void scheduleLoadProbe(final int requestSeq, final String callbackObjectName) {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                probeLoadFailure(requestSeq, callbackObjectName);
            }
        }, LOAD_PROBE_DELAY_MS);
    }

    // 某些失败不会回 onVideoAdLoadError，这里每秒读取一次 SDK 记录的失败原因，直到广告就绪、失败或本轮结束。
    private static void probeLoadFailure(int requestSeq, String callbackObjectName) {
        if (activeSeq != requestSeq || showRequested || playStarted || rewardAd == null) {
            return;
        }
        // A ready ad ends the probing. The show then comes from a load-success callback, or the
        // request ends by timeout.
        if (isRewardAdReady()) {
            return;
        }

        // normalizeMessage turns empty placeholders such as "[]" into "", so only a real message
        // ends the request.
        String failureMessage = getLoadFailMessage();
        if (failureMessage.length() > 0) {
            finishRewardRequest(requestSeq, callbackObjectName, errorResult(failureMessage, false), "failure_probe");
            return;
        }

        scheduleLoadProbe(requestSeq, callbackObjectName);
    }

    /**
     * Returns true both for an accepted load and for "already loading" or "already ready". Only
     * preload calls retry on refusal, while a click reports the failure to its caller instead.
     */
    private static boolean startRewardLoad(String reason, boolean preload) {
        if (rewardAd == null) {
            return false;
        }
        if (loading) {
            logEvent("startRewardLoadSkipLoading", activeSeq, rewardPlacementId, "reason=" + reason);
            return true;
        }
        if (isRewardAdReady()) {
            logEvent("startRewardLoadSkipReady", activeSeq, rewardPlacementId, "reason=" + reason + " caches=" + cachedAdCount());
            return true;
        }

        // Set before loadAd so a callback arriving during the call sees a load in flight. It is
        // reset on refusal or exception.
        loading = true;
        logEvent("startRewardLoad", activeSeq, rewardPlacementId, "reason=" + reason);
        boolean success;
        try {
            success = rewardAd.loadAd();
        } catch (Throwable error) {
            loading = false;
            Log.w(TAG, "reward ad load request failed", error);
            if (preload) {
                scheduleRetry(reason);
            }
            return false;
        }
        if (!success) {
            loading = false;
            if (preload) {
                scheduleRetry(reason);
            }
        }
        return success;
    }

    private static void preload(String reason) {
        // Runs only once the SDK is ready and no request is open or showing.
        if (!sdkReady || activeSeq != 0 || showRequested || playStarted) {
            return;
        }

        try {
            // Uses the default placement and user. After a request with, say, sigmobPlacementId
            // "X", this destroys that ad and builds the default one.
            ensureRewardAd(DEFAULT_PLACEMENT_ID, DEFAULT_USER_ID, "reward_ad");
            if (isRewardAdReady()) {
                logEvent("preloadSkipReady", 0, rewardPlacementId, "reason=" + reason + " caches=" + cachedAdCount());
                return;
            }
            startRewardLoad("preload:" + reason, true);
        } catch (Throwable error) {
            Log.w(TAG, "preload reward ad failed", error);
            scheduleRetry(reason);
        }
    }

    private static void scheduleRetry(final String reason) {
        // Only one retry may be pending. A reason passed while one waits is dropped.
        if (retryScheduled) {
            return;
        }
        retryScheduled = true;
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryPreload(reason);
            }
        }, RETRY_DELAY_MS);
    }

    private static void retryPreload(String reason) {
        // Cleared before preloading so a failing preload can schedule the next retry, giving one
        // try every 15 s until it succeeds.
        retryScheduled = false;
        preload("retry:" + reason);
    }

    /**
     * Order matters: ready runs the callback now, a remembered failure answers at once, a running
     * init just waits, and only otherwise is init started.
     */
    private static void initSdk(Runnable onReady, Runnable onFailure) {
        if (onReady != null) {
            pendingReady = onReady;
        }
        if (onFailure != null) {
            pendingFailure = onFailure;
        }

        if (sdkReady) {
            runReadyCallback();
            return;
        }

        if (initError != null && initError.length() > 0) {
            if (pendingFailure == null) {
                // Reached only when no failure callback is waiting, i.e. from initSdkSilently,
                // which logs it.
                throw new IllegalStateException(initError);
            }
            runFailCallback();
            return;
        }

        if (sdkInitializing) {
            return;
        }

        final Activity activity = requireActivity();
        // Set before startWithAppId so calls arriving during init wait instead of starting a
        // second one.
        sdkInitializing = true;
        WindMillAd ad = WindMillAd.sharedAds();
        ad.setActivity(activity);
        ad.setAdult(true);
        ad.setPersonalizedAdvertisingOn(true);
        // SDK debug output follows the app's debuggable flag.
        ad.setDebugEnable(isDebuggable(activity));

        // This listener is not posted to the main thread, unlike the reward-ad listeners.
        ad.startWithAppId(activity, APP_ID, new WMAdConfig.Builder().build(), new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                initCallbackReceived = true;
                // The success callback alone does not mark the SDK ready. isInit is polled first.
                checkInitTimeout(System.currentTimeMillis());
            }

            @Override
            public void onInitFailed(int code, String msg) {
                initCallbackReceived = true;
                sdkInitializing = false;
                sdkReady = false;
                // An empty message falls back to the code, e.g. code 5 gives "ToBid init failed:
                // 5".
                initError = firstNonEmpty(msg, "ToBid init failed: " + code);
                Log.w(TAG, initError);
                runFailCallback();
            }
        });
    }

    /**
     * Common fields for every JSON reply: success, platform "tobid" and appId.
     */
    private static JSONObject buildResult(boolean success) {
        JSONObject result = new JSONObject();
        putSafe(result, "success", success);
        putSafe(result, "platform", "tobid");
        putSafe(result, "appId", APP_ID);
        return result;
    }

    private static boolean isDebuggable(Activity activity) {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A throwing isInit counts as not ready, so polling continues until the timeout.
     */
    private static boolean isSdkInit() {
        try {
            return WindMillAd.sharedAds().isInit();
        } catch (Throwable error) {
            Log.w(TAG, "read ToBid init state failed", error);
            return false;
        }
    }

    private static void onSdkReady() {
        // Flags are set before the ready callback runs. That callback opens the waiting request
        // first, so the preload after it returns when a request started.
        sdkInitializing = false;
        sdkReady = true;
        initError = null;
        runReadyCallback();
        preload("sdk_ready");
    }

    private static void checkInitTimeout(final long startTime) {
        if (isSdkInit()) {
            // Even after isInit is true, readiness waits SDK_READY_DELAY_MS more.
            MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSdkReady();
                }
            }, SDK_READY_DELAY_MS);
            return;
        }

        // The elapsed time is measured from the first check, which was taken when onInitSuccess
        // fired.
        if (System.currentTimeMillis() - startTime >= INIT_TIMEOUT_MS) {
            sdkInitializing = false;
            sdkReady = false;
            initError = "ToBid init timeout: SDK token is not ready";
            Log.w(TAG, initError);
            runFailCallback();
            return;
        }

        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInitTimeout(startTime);
            }
        }, INIT_POLL_MS);
    }

    /**
     * Failure reply with success false, where an empty message becomes "ToBid reward ad failed".
     */
    private static JSONObject errorResult(String message, boolean rewarded) {
        JSONObject result = buildResult(false);
        putSafe(result, "rewarded", rewarded);
        putSafe(result, "errMsg", firstNonEmpty(message, "ToBid reward ad failed"));
        return result;
    }

    /**
     * Returns true for a stale request or once the show was accepted, so the caller drops the
     * error.
     */
    private static boolean shouldIgnoreError(int requestSeq, String event, String message) {
        if (activeSeq != requestSeq) {
            return true;
        }
        if (showRequested || playStarted) {
            Log.w(TAG, event + " ignored after show accepted seq=" + requestSeq + " placementId=" + activePlacementId
                    + " showRequested=" + showRequested + " playStarted=" + playStarted + " error=" + message);
            return true;
        }
        return false;
    }

    /**
     * A throwing isReady counts as not ready, so the caller loads or waits.
     */
    private static boolean isRewardAdReady() {
        try {
            return rewardAd != null && rewardAd.isReady();
        } catch (Throwable error) {
            Log.w(TAG, "read reward ad ready state failed", error);
            return false;
        }
    }

    /**
     * Used only in log lines. Any exception yields 0.
     */
    private static int cachedAdCount() {
        try {
            if (rewardAd == null) {
                return 0;
            }
            List<?> bids = rewardAd.checkValidAdCaches();
            return bids == null ? 0 : bids.size();
        } catch (Throwable error) {
            Log.w(TAG, "read reward ad cache failed", error);
            return 0;
        }
    }

    private static String getLoadFailMessage() {
        try {
            if (rewardAd == null) {
                return "";
            }
            return normalizeMessage(rewardAd.getLoadFailMessages());
        } catch (Throwable error) {
            Log.w(TAG, "read ToBid load failure message failed", error);
            return "";
        }
    }

    /**
     * Whitespace is trimmed first, so " [] ", "{}" and "NULL" all become "".
     */
    private static String normalizeMessage(String message) {
        if (message == null) {
            return "";
        }
        String text = message.trim();
        if (text.length() == 0
                || "[]".equals(text)
                || "{}".equals(text)
                || "null".equalsIgnoreCase(text)) {
            return "";
        }
        return text;
    }

    /**
     * A failing destroy is only logged. The fields are cleared regardless, so the next
     * ensureRewardAd builds anew.
     */
    private static void destroyRewardAd() {
        if (rewardAd == null) {
            return;
        }
        try {
            rewardAd.destroy();
        } catch (Throwable error) {
            Log.w(TAG, "destroy reward ad failed", error);
        }
        rewardAd = null;
        rewardPlacementId = null;
        rewardUserId = null;
        loading = false;
    }

    /**
     * A missing key, JSON null or empty string returns the default. optString turns {"userId":123}
     * into "123".
     */
    private static String readParam(JSONObject params, String key, String defaultValue) {
        if (params == null || !params.has(key) || params.isNull(key)) {
            return defaultValue;
        }
        String value = params.optString(key, defaultValue);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    private static JSONObject parseJson(String jsonStr) {
        try {
            return jsonStr == null || jsonStr.length() == 0 ? new JSONObject() : new JSONObject(jsonStr);
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

    /**
     * Callers run inside try blocks that turn this exception into a callback error or a log entry.
     */
    private static Activity requireActivity() {
        if (boundActivity == null) {
            throw new IllegalStateException("SdkBridge.bind(activity) has not been called");
        }
        return boundActivity;
    }

    private static void runOnMain(Runnable task) {
        // Without an Activity the task is always queued. With one, runOnUiThread runs it at once
        // when already on the UI thread.
        if (boundActivity == null) {
            MAIN_HANDLER.post(task);
            return;
        }
        boundActivity.runOnUiThread(task);
    }

    private static void runReadyCallback() {
        // Both slots are cleared before running, so the runnable may register new callbacks.
        Runnable ready = pendingReady;
        pendingReady = null;
        pendingFailure = null;
        if (ready != null) {
            ready.run();
        }
    }

    private static void runFailCallback() {
        Runnable fail = pendingFailure;
        pendingReady = null;
        pendingFailure = null;
        if (fail != null) {
            fail.run();
        }
    }

    /**
     * The only point where replies leave the bridge.
     */
    private static void sendCallback(String callbackObjectName, String result) {
        SdkBridge.callback(callbackObjectName, result);
    }

    private static String errorText(WindMillError error, String fallback) {
        return error == null ? fallback : error.toString();
    }

    private static boolean equalsNullable(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    private static String firstNonEmpty(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }

    /**
     * JSONObject.put can throw JSONException. A failed put just leaves that key out.
     */
    private static void putSafe(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (Throwable ignored) {
        }
    }

    private static void logEvent(String action, int requestSeq, String placementId, String extra) {
        // An empty placementId is replaced by the active request's placement in the log line.
        String suffix = extra == null || extra.length() == 0 ? "" : " " + extra;
        Log.d(TAG, action
                + " seq=" + requestSeq
                + " activeSeq=" + activeSeq
                + " placementId=" + firstNonEmpty(placementId, activePlacementId == null ? "" : activePlacementId)
                + " showRequested=" + showRequested
                + " playStarted=" + playStarted
                + suffix);
    }
}
