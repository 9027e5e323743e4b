/*
 * Routes an ad click to a destination chosen by the interaction info's type, and reports outcomes
 * through monitor URLs and event tracking. handleInteraction picks the view or button interaction
 * info. Type 2 opens a deep link, type 3 an inner browser or landing-page dialog with a browser
 * fallback, and type 4 a mini program through reflection with the same landing fallbacks. The
 * helpers openUri, openLandingPage and openWebPage catch their own exceptions and report success
 * through a boolean or Result. The static pendingController is cleared on each click and set again
 * only by openInnerBrowser for ads whose inner web view flag is 1.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.WxMiniProgramInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/*
 * Centralized interaction handling for:
 * - Landing page dialog (WebPageDialog)
 * - Inner browser
 * - Default browser intent
 * - Deep link
 * - WeChat miniProgram
 */
public final class InteractionLauncher {

    /**
     * Weak reference to the presenter handed over with an inner-browser launch. It is reset at the
     * start of every handleInteraction.
     */
    public static WeakReference<DownloadPresenter> pendingController;

    /**
     * Open url by external app
     * @param activity The hosting activity
     * @param link scheme url
     */
    public static Result<Boolean, ? extends Exception> openUri(Activity activity, String link) {
        // A null or empty link gives a failed Result instead of throwing; callers read value and
        // error.
        if (link == null || link.length() == 0) {
            return new Result<>(false, new IllegalArgumentException("link is empty"));
        }
        try {
            Uri scheme = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, scheme);
            Context context = activity.getBaseContext();
            // A new-task flag is needed because the intent starts from the base context rather
            // than the activity. Any exception, such as no app handling the scheme, becomes a
            // failed Result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new Result<>(true, null);
        } catch (Exception e) {
            return new Result<>(false, e);
        }
    }

    /**
     * Open landingPage dialog
     * @param activity The hosting activity
     * @return true->opened successfully, false->failed
     */
    public static boolean openLandingPage(Activity activity, InteractionInfo interactionInfo,
        boolean minimizeDialog, AdInfo adInfo) {

        // fail if activity is not alive or url empty
        if (activity == null || activity.isDestroyed() || TextUtils.isEmpty(interactionInfo.landingUrl)) {
            return false;
        }
        try {
            // Landing headers come from the ad when present, and the listener is attached before
            // show.
            WebPageDialog webPageDialog = WebPageDialog
                .newInstance(interactionInfo.landingUrl, minimizeDialog,
                    adInfo == null ? null : adInfo.getLandingHeaderListWrapper(), adInfo);
            webPageDialog.listener = new LandingDialogListener(interactionInfo, activity, webPageDialog, adInfo);
            webPageDialog.show(activity.getFragmentManager(), WebPageDialog.TAG);
            return true;
        } catch (Exception e) {
            // Creation or show errors return false, which lets callers fall back to the default
            // browser.
            return false;
        }
    }

    /**
     * Handle a click on the ad
     * @param activity The hosting activity
     * @param isView hit area, view->true, other area->false
     * @param adInfo current ad
     * @param downloader Download state controller
     */
    public static synchronized void handleInteraction(Activity activity, boolean isView,
        AdInfo adInfo, DownloadPresenter downloader) {
        // Clears any presenter from an earlier click; the class-level lock keeps this reset and
        // the rest of the handling from interleaving between clicks.
        pendingController = null;

        // ignore null interactionInfo
        InteractionInfo interactionInfo
            = isView ? adInfo.viewInteractionInfo : adInfo.btnInteractionInfo;
        // No interaction info means no navigation and no tracking. Types other than 2, 3 and 4
        // also fall through the switch with no effect.
        if (interactionInfo == null) {
            return;
        }

        // handler interaction type
        switch (interactionInfo.interactionType) {
            // open deep link
            case 2:
                final String url =  interactionInfo.deepLinkUrl;
                // The inner browser opens only for landing type 1 with a landing URL and the
                // remote flag on. The deep link below runs whatever this returns.
                openInnerBrowser(activity, adInfo, interactionInfo, null);
                if (!TextUtils.isEmpty(url)) {
                    // Records the pending deep link, source activity name and launch time on the
                    // DeepLinkTracker singleton. Throwables are swallowed so tracking cannot stop
                    // navigation.
                    try {
                        String requestId = adInfo == null ? null : adInfo.trackBackData == null ? null
                            : adInfo.trackBackData.requestId;
                        String trackId = adInfo == null ? null : adInfo.trackId;
                        DeepLinkTracker tracker = DeepLinkTracker.getInstance();
                        Activity currentActivity = tracker.currentActivityRef.get();
                        tracker.pendingTrackBack = requestId;
                        tracker.pendingTrackId = trackId;
                        tracker.pendingLink = url;
                        tracker.sourceActivityName = currentActivity != null
                            ? currentActivity.getClass().getName() : "unknown";
                        tracker.launchTimeMillis = System.currentTimeMillis();
                    } catch (Throwable ignore) {}

                }
                if (url != null && url.length() > 0) {
                    try {
                        String requestId = adInfo == null ? null : adInfo.trackBackData == null ? null
                            : adInfo.trackBackData.requestId;
                        String trackId = adInfo == null ? null : adInfo.trackId;
                        EventTracker.getInstance().trackDeepLinkAttempt(requestId, trackId, url);
                    } catch (Throwable ignore) {}

                    // 1) Optional: ask host intermediate page handler
                    if (DeepLinkHandler.navigationHandler != null) {
                        HashMap<String, Object> ctx = new HashMap<>();
                        ctx.put("intermediate_page_required", 1);
                        ctx.put("src", "dp");
                        ctx.put("link", url);
                        if (DeepLinkHandler.navigationHandler.handleNavigationIfEligible(activity, ctx)) {
                            MonitorReporter.report(adInfo.dpSuccessMonitorUrlsList, null, null);
                            return;
                        }
                    }
                    // 2) Try open deep link
                    Result<Boolean, ? extends Exception> result = openUri(activity, url);
                    if (result.value) {
                        // Success
                        MonitorReporter.report(adInfo.dpSuccessMonitorUrlsList, null, null);
                        try {
                            String requestId = adInfo.trackBackData == null ? null : adInfo.trackBackData.requestId;
                            String trackId = adInfo.trackId;
                            EventTracker.getInstance().trackDeepLinkSuccess(requestId, trackId, url);
                        } catch (Throwable ignore) {}
                    } else {
                        // Failed
                        Exception ex = result.error;
                        MonitorReporter.reportFailed(adInfo.dpFailedMonitorUrlsList, null);
                        try {
                            String requestId = adInfo.trackBackData == null ? null : adInfo.trackBackData.requestId;
                            String trackId = adInfo.trackId;
                            EventTracker.getInstance().trackDeepLinkFailure(requestId, trackId, url,
                                ex == null ? "unknown" : ex.getMessage());
                        } catch (Throwable ignore) {}
                    }
                }
                break;
            // open landing page by inner browser or web page dialog
            case 3:
                // When the inner browser opens, no dialog or external browser follows.
                boolean opened = openInnerBrowser(activity, adInfo, interactionInfo, downloader);
                if (opened) {
                    break;
                }

                // Landing type 1 reaches here only when the inner browser was refused. Example:
                // type 2 is always refused there, so the position is tracked as "SCHEME_URL" and a
                // minimized dialog opens. If that fails, a fallback event is tracked and the
                // default browser opens.
                if (interactionInfo.landingType == 1
                    || interactionInfo.landingType == 2) {
                    // Track interaction position
                    String requestId = (adInfo != null && adInfo.trackBackData != null) ? adInfo.trackBackData.requestId : null;
                    String trackId = adInfo != null ? adInfo.trackId : null;
                    WxMiniProgramInfo miniProgram = interactionInfo.wxMiniProgramInfo;
                    String adMiniAppId = null;
                    String adMiniProgramUser = null;
                    String adMiniPackageName = null;
                    String adMiniProgramPage = null;
                    if (miniProgram != null) {
                        adMiniAppId = miniProgram.appId;
                        adMiniProgramUser = miniProgram.userName;
                        adMiniProgramPage = miniProgram.path;
                        adMiniPackageName = miniProgram.packageName;
                    }
                    EventTracker.getInstance().trackInteractionPosition(requestId,
                            trackId,
                            adMiniAppId,
                            adMiniProgramUser,
                            adMiniProgramPage,
                            adMiniPackageName,
                            "SCHEME_URL");

                    List<String> openDeeplinkMonitorUrls = adInfo.openDeeplinkMonitorUrls;
                    // Open JumpUrl by Web Page
                    if (!openLandingPage(activity, interactionInfo, interactionInfo.landingType == 2, adInfo)) {
                        EventTracker.getInstance().trackLaunchFallback(requestId, trackId, "scheme_launch_failed", "open_h5");
                        // Fallback to default browser if LandingPage open is failed.
                        openUri(activity, interactionInfo.landingUrl);
                    }
                } else {
                    openUri(activity, interactionInfo.landingUrl);
                }
                break;

            // Launch WeChat miniProgram
            case 4:
                // Start time for the launch_duration reported on success.
                long launchStartTime = System.currentTimeMillis();

                // Track interaction position
                String requestId = (adInfo != null && adInfo.trackBackData != null) ? adInfo.trackBackData.requestId : null;
                String trackId = adInfo != null ? adInfo.trackId : null;
                WxMiniProgramInfo miniProgram = interactionInfo.wxMiniProgramInfo;

                String adMiniAppId = null;
                String adMiniProgramUser = null;
                String adMiniProgramPage = null;
                String adMiniPackageName = null;
                boolean useWx = false;

                if (miniProgram != null) {
                    adMiniAppId = miniProgram.appId;
                    adMiniProgramUser = miniProgram.userName;
                    adMiniProgramPage = miniProgram.path;
                    adMiniPackageName = miniProgram.packageName;
                }

                // The SDK path is tried only when the mini program info has both a non-empty appId
                // and userName.
                useWx = miniProgram != null && !TextUtils.isEmpty(miniProgram.appId)
                    && !TextUtils.isEmpty(interactionInfo.wxMiniProgramInfo.userName);
                if (useWx) {
                    String currentPackageName = activity.getApplicationContext().getPackageName();
                    String targetPackageName = interactionInfo.wxMiniProgramInfo.packageName;
                    // The host app's package must equal the info's packageName. If not, the code
                    // goes straight to the landing fallbacks below and records no SDK fallback
                    // event.
                    boolean coreCheckPassed = TextUtils.equals(currentPackageName, targetPackageName);

                    if (coreCheckPassed) {
                        EventTracker.getInstance().trackInteractionPosition(requestId, trackId, adMiniAppId, adMiniProgramUser, adMiniProgramPage, adMiniPackageName, "OPEN_SDK");
                        WxMiniProgramInfo wxMiniProgramInfo = interactionInfo.wxMiniProgramInfo;
                        String appId = wxMiniProgramInfo.appId;
                        String userName = wxMiniProgramInfo.userName;
                        String path = wxMiniProgramInfo.path;

                        boolean callSuccess = false;
                        try {
                            // Classes are found by name, so an app without the SDK throws here.
                            // The catch below then leaves callSuccess false.
                            Class<?> wxApiClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
                            Class<?> baseReqClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq");
                            Class<?> launchReqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
                            Class<?> wxApiFactoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");

                            Method createWXAPI = wxApiFactoryClass.getDeclaredMethod("createWXAPI", Context.class, String.class);
                            Object iwxapi = createWXAPI.invoke(null, activity, appId);

                            if (iwxapi != null) {
                                // WeChat must be installed with a valid signature
                                boolean wxInstalled;
                                try {
                                    try {
                                        // The app counts as installed only when its package info
                                        // is found and its signatures match WxSignatureChecker.
                                        // Any failure means no request is sent.
                                        PackageInfo packageInfo = activity.getPackageManager()
                                            .getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
                                        wxInstalled = packageInfo != null
                                            && WxSignatureChecker.matches(packageInfo.signatures);
                                    } catch (Exception e) {
                                        wxInstalled = false;
                                    }
                                } catch (Throwable t) {
                                    TapADLogger.e("WXUtil isWXInstalledThroughOpenSDK error:" + t.getMessage());
                                    wxInstalled = false;
                                }

                                if (wxInstalled) {
                                    Method sendReqMethod = wxApiClass.getDeclaredMethod("sendReq", baseReqClass);
                                    // The launch request is filled reflectively, with userName,
                                    // path and miniprogramType 0.
                                    Object launchReq = launchReqClass.newInstance();

                                    Field userNameField = launchReqClass.getDeclaredField("userName");
                                    userNameField.set(launchReq, userName);

                                    Field pathField = launchReqClass.getDeclaredField("path");
                                    pathField.set(launchReq, path);

                                    Field miniprogramTypeField = launchReqClass.getDeclaredField("miniprogramType");
                                    miniprogramTypeField.setInt(launchReq, 0);

                                    sendReqMethod.invoke(iwxapi, launchReq);
                                    // Success means sendReq returned without throwing; its return
                                    // value is not inspected.
                                    callSuccess = true;
                                }
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e, new StringBuilder("Launch miniProgram error:"));
                        }

                        // On success the open-deeplink monitors fire with open_mode "1". Duration
                        // is tracked if the tracker is enabled, e.g. a start at 1000 and now 1250
                        // gives launch_duration 250. The break then skips every fallback.
                        if (callSuccess) {
                            HashMap<String, Object> monitorExtraParam = new HashMap<>();
                            monitorExtraParam.put("open_mode", String.valueOf(1));

                            // Report open deeplink monitor
                            List<String> openDeeplinkMonitorUrls = adInfo.openDeeplinkMonitorUrls;
                            if (openDeeplinkMonitorUrls != null && openDeeplinkMonitorUrls.size() > 0) {
                                MonitorReporter.report(adInfo.openDeeplinkMonitorUrls, monitorExtraParam, adInfo.getOpenDeepLinkMonitorHeaderListWrapper());
                            }

                            long launchDuration = System.currentTimeMillis() - launchStartTime;
                            EventTracker tracker = EventTracker.getInstance();
                            if (tracker.enabled) {
                                try {
                                    tracker.track("ab4dbc55",
                                        new TrackParamsBuilder().requestId(requestId).trackId(trackId)
                                            .put(launchDuration, "launch_duration")
                                            .put("OPEN_SDK", "open_mini_program_mode").putAll(null).build());
                                } catch (Exception e) {
                                    TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_success", e);
                                }
                            }
                            break;
                        }
                        // Recorded only when the SDK path was tried and did not complete.
                        EventTracker.getInstance().trackLaunchFallback(requestId, trackId, "opensdk_launch_failed", "try_scheme_url");
                    }
                } else {
                    // The not-integrated event is recorded only when the SDK classes are absent.
                    // If they are present but appId or userName is empty, no fallback reason is
                    // tracked.
                    boolean isIntegrated;
                    try {
                        Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
                        Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
                        Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                        isIntegrated = true;
                    } catch (Throwable t) {
                        isIntegrated = false;
                    }
                    if (!isIntegrated) {
                        EventTracker.getInstance().trackLaunchFallback(requestId, trackId, "opensdk_not_integrated", "try_scheme_url");
                    }
                }

                // Mirrors type 3, except that a dialog that opens ends the method. A failed dialog
                // or any other landing type tracks a reason and then uses the default browser.
                if (interactionInfo.landingType == 1
                    || interactionInfo.landingType == 2) {
                    EventTracker.getInstance().trackInteractionPosition(requestId,
                            trackId,
                            adMiniAppId,
                            adMiniProgramUser,
                            adMiniProgramPage,
                            adMiniPackageName,
                            "SCHEME_URL");
                    boolean minimizeDialog = interactionInfo.landingType == 2;
                    List<String> openDeeplinkMonitorUrls = adInfo.openDeeplinkMonitorUrls;
                    // Open DeepLink url by Web Page
                    if (openLandingPage(activity, interactionInfo,
                        minimizeDialog, adInfo)) {
                        return;
                    }
                    EventTracker.getInstance().trackLaunchFallback(requestId, trackId, "scheme_launch_failed", "open_h5");
                } else {
                    EventTracker.getInstance().trackLaunchFallback(requestId, trackId, "unsupported_landing_type", "open_h5");
                }
                // Fallback to default browser
                openUri(activity, interactionInfo.landingUrl);
                break;
        }
    }

    /**
     * Open url by built in webView
     *
     * @param activity The hosting activity
     * @param url scheme url
     * @return true->opened successfully, false->failed
     */
    public static boolean openWebPage(Activity activity, String url, AdInfo adInfo) {
        // fail if activity is not alive or url empty
        int defaultOpenWebMode = adInfo != null ? adInfo.getDefaultOpenWebMode() : 0;
        if (activity == null || activity.isDestroyed() || url == null || url.length() == 0) {
            return false;
        }
        try {
            if (defaultOpenWebMode == 0) {
                Bundle bundle = new Bundle();
                WebPageDialog dialog = new WebPageDialog();
                dialog.setArguments(bundle);
                if (!TextUtils.isEmpty("")) {
                    bundle.putString("argument_title", "");
                }
                if (!TextUtils.isEmpty(url)) {
                    bundle.putString("argument_url", url);
                }
                // The dialog is shown as a plain page: no auto close, and not flagged as a landing
                // page.
                bundle.putBoolean("argument_auto_close", false);
                bundle.putBoolean("argument_is_landing_page", false);
                if (adInfo != null) {
                    bundle.putParcelable("argument_list_adinfo", adInfo);
                }
                dialog.listener = new WebDialogListener(activity, url, dialog);

                dialog.show(activity.getFragmentManager(), WebPageDialog.TAG);
            } else {
                return openUri(activity, url).value;
            }
        } catch (Exception e) {
            return false;
        }
        // Returning true only means show was called without an exception.
        return true;
    }
    /**
     * Open landingPage by inner browser
     * @param activity  The hosting activity
     * @param adInfo current ad
     * @param interactionInfo current ad interactionInfo
     */
    public static boolean openInnerBrowser(final Activity activity, AdInfo adInfo,
        InteractionInfo interactionInfo, DownloadPresenter downloader) {

        int landingType = interactionInfo.landingType;
        String landingUrl = interactionInfo.landingUrl;
        // Either remote flag enables the inner browser. With no remote values set, the first
        // lookup defaults to 1, so it is enabled.
        boolean isUseInnerBrowser = RemoteConfig.getValue("event_flag_is_new_inner_browser", Integer.class, 1).intValue() == 1
            || RemoteConfig.getValue("event_flag_is_new_inner_browser_v2", Integer.class, 0).intValue() == 1;
        if (landingType != 1
            || TextUtils.isEmpty(landingUrl)
            || !isUseInnerBrowser) {
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", adInfo);
        bundle.putString("landing_url", landingUrl);
        // The caller's process id travels with the intent alongside the ad and landing URL.
        bundle.putInt("call_process_id", Process.myPid());

        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtras(bundle);

        // The presenter is stored only for ads whose inner web view flag is 1; otherwise
        // pendingController keeps its current value.
        if (adInfo.getInnerWebViewIsSelf() == 1) {
            pendingController = new WeakReference<>(downloader);
        }
        activity.startActivity(intent);
        return true;
    }
}
