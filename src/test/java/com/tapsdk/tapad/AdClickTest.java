/*
 * Exercises what happens after an ad is clicked, end to end against the local AdServer. Banner and
 * feed ads are loaded through FeedAdManager, shown on a plain Activity and clicked. Download ads
 * fetch an APK, pause, resume, hand it to the installer and report the install once; landing ads
 * open BrowserActivity, WebPageDialog or the system browser; deep-link ads open the target app or
 * fall back to the landing page. Started activities are read from the screen's shadow and reported
 * events from log lines under EventTracker.TAG, while background work is awaited by idling the
 * main looper.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.lib_tapadadapter.TapTAPManagerHolder;
import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.server.AdServer;

import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a click on an ad does (download and install, landing pages, deep links). */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private static final String PKG = "com.example.advertised";

    private Application app;
    private ActivityController<Activity> screenController;
    private Activity screen;
    private String server;
    private TapAdNative adNative;
    /**
     * Each banner or feed load takes the next space id, so ads put on the server for one load are
     * never served to another; the first load uses 8800001.
     */
    private static long space = 8800000L;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps this state in statics that outlive a single test, so it is put back to a
        // known starting point before each one.
        AppContextHolder.context = app;
        InstallTracker.instance = null;
        DeepLinkTracker.getInstance().receiverRegistered.set(false);
        DeepLinkTracker.getInstance().tracking.set(false);
        DeepLinkTracker.getInstance().startedActivities = 0;
        server = AdServer.start();
        UrlConfig.configHost = UrlConfig.mainApiUrl = server;
        screenController = Robolectric.buildActivity(Activity.class);
        // Tracking starts after the screen is built but before it is set up, so the screen's first
        // start happens with startedActivities just zeroed.
        DeepLinkTracker.getInstance().startTracking(app);
        screen = screenController.setup().get();
        // The SDK user's TapAdNative, made for the game's screen.
        adNative = new FeedAdManager(screen, new TapAdConfig(1000001L, TapAdFormatsTest.MEDIA_KEY));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        // Polls every 10 ms for up to 15 seconds, idling the main looper each time so work posted
        // from download and network threads runs; the final idle and assert fail the test on
        // timeout.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static int events(String id) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventTracker.TAG)) {
            // The trailing space makes the id match as a whole word, so counting one id never
            // picks up a longer id that starts the same way.
            if (item.msg.startsWith(id + " ")) {
                n++;
            }
        }
        return n;
    }

    /** The activities started since the last call: class names, or the data of implicit starts. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
        }
        return names;
    }

    private AdInfo ad(int interactionType, String apkName) {
        AdInfo ad = new AdInfo();
        ad.trackId = "track-1";
        ad.trackBackData = new TrackBackData(7L, "req-1", "uuid-1");
        ad.btnInteractionInfo = new InteractionInfo();
        ad.btnInteractionInfo.interactionType = interactionType;
        ad.appInfo = new AppInfo();
        ad.appInfo.packageName = PKG;
        ad.appInfo.apkUrlInfo = new ApkUrlInfo(server + "/apk?name=" + apkName);
        return ad;
    }

    /** A banner ad from the ad server stand-in, shown on the screen. */
    private TapBannerAdImpl banner(JSONObject interaction, JSONObject appInfo) throws Exception {
        long spaceId = ++space;
        JSONObject ad = new JSONObject().put("bid_price", 100).put("material", new JSONObject().put("material_type", 1))
                .put("btn_interaction", interaction);
        // app_info is left out entirely when null, giving an ad with no advertised app.
        AdServer.putBidAds(spaceId, new JSONArray().put(appInfo == null ? ad : ad.put("app_info", appInfo)));
        List<TapBannerAd> loaded = new ArrayList<>();
        adNative.loadBannerAd(new AdRequest.Builder().withSpaceId(spaceId).build(), new TapAdNative.BannerAdListener() {
            @Override public void onBannerAdLoad(TapBannerAd ad) { loaded.add(ad); }
            @Override public void onError(int code, String message) { }
        });
        waitFor(() -> !loaded.isEmpty());
        TapBannerAdImpl banner = (TapBannerAdImpl) loaded.get(0);
        ((FrameLayout) screen.findViewById(android.R.id.content)).addView(banner.getBannerView());
        // Advances the main looper's clock by two seconds so delayed work queued when the view was
        // attached has run before anything is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return banner;
    }

    private TapBannerAdImpl downloadBanner(String apkName, String pkg) throws Exception {
        return banner(new JSONObject().put("interaction_type", 1), new JSONObject().put("package_name", pkg)
                .put("app_name", "Advertised").put("apk_url", server + "/apk?name=" + apkName));
    }

    private void packageArrives() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package is both added to the package manager and announced by broadcast, so a
        // receiver and a polling check can each see it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
    }

    @Test
    public void downloadAdDownloadsPausesResumesInstallsAndReportsTheInstallOnce() throws Exception {
        byte[] apk = new byte[1024 * 1024];
        // Seeded random bytes give 1 MiB of fixed content that the saved file is later compared
        // against byte for byte.
        new Random(1).nextBytes(apk);
        AdServer.putApk("job1.apk", apk);
        TapBannerAdImpl banner = downloadBanner("job1.apk", PKG);
        BannerAdInfoCard card = banner.hostView.contentView;
        DownloadPresenter presenter = banner.host.binder.downloader;

        card.downloadButton.performClick();
        waitFor(() -> card.iconView.progressOverlay.progress > 0);
        // Status is 2 while bytes arrive; the pause below moves it to 3 and the button text to 继续.
        assertEquals(2, presenter.getDownloadStatus());
        // The icon pauses and resumes.
        card.iconView.performClick();
        // The pause reaches the button from the download thread, through the main looper.
        waitFor(() -> presenter.getDownloadStatus() == 3 && "继续".equals(card.downloadButton.getText().toString()));
        // Progress under 100 shows the pause took hold before the download finished.
        assertTrue(presenter.getDownloadProgress() < 100);

        card.iconView.performClick();
        // The second icon click resumes the download; the package shows up among pending installs
        // once the APK is complete and handed on.
        waitFor(() -> InstallTracker.getInstance().pendingEntries.containsKey(PKG));
        // FileLocator.locate gives where the APK was saved; its bytes must equal exactly what the
        // server sent.
        assertArrayEquals(apk, Files.readAllBytes(FileLocator.locate(screen, banner.adInfo).toPath()));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI from the app's file provider, under tapad_apk and
        // named by package.
        assertEquals("content://com.cocos.game.fileprovider/tapad_apk/" + PKG, install.getData().toString());

        packageArrives();
        waitFor(() -> "打开".equals(card.downloadButton.getText().toString()));
        // The poll that was also watching finds the install already reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeepLinkTracker.POLL_INTERVAL_MS + 100));
        // A second arrival of the same package must still leave exactly one install event.
        packageArrives();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events(AdTrackReporter.EVENT));
    }

    @Test
    public void landingPageAdsOpenTheInnerBrowserThePageDialogOrTheSystemBrowser() throws Exception {
        String landing = server + "/landing";
        banner(new JSONObject().put("interaction_type", 3).put("landing_url", landing).put("landing_type", 1),
                new JSONObject().put("package_name", PKG).put("app_name", "Advertised")).getBannerView().performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The same page for a download ad (a click without a presenter opens its landing page).
        AdInfo download = started.getParcelableExtra("data");
        download.btnInteractionInfo.interactionType = 1;
        // The cast selects the Parcelable overload of putExtra for the changed AdInfo.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started.putExtra("data", (android.os.Parcelable) download)).setup().get();
        assertEquals(landing, shadowOf(browser.webView).getLastLoadedUrl());
        assertNotNull(browser.adInfo.trackId);
        // The advertised app's card sits below the page, once.
        assertEquals(android.view.View.VISIBLE, browser.bannerContainer.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) browser.bannerContainer).getChildCount());
        assertEquals(browser.adInfo, browser.appIconBinder.adInfo);

        // landing_type 2 shows the page in a WebPageDialog fragment, found by its tag once the
        // looper has run.
        banner(new JSONObject().put("interaction_type", 3).put("landing_url", landing).put("landing_type", 2), null)
                .getBannerView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebPageDialog dialog = (WebPageDialog) screen.getFragmentManager().findFragmentByTag(WebPageDialog.TAG);
        assertEquals(landing, shadowOf(dialog.webView).getLastLoadedUrl());
        // A link to an app from the page opens through the system and closes the landing page.
        assertTrue(dialog.openExternal("market://details?id=" + PKG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("market://details?id=" + PKG), started());
        // After openExternal returns true, the link has gone out through the system and the dialog
        // has been removed.
        assertNull(screen.getFragmentManager().findFragmentByTag(WebPageDialog.TAG));

        // landing_type 0 starts no SDK activity; the landing URL itself goes to whatever handles
        // it.
        banner(new JSONObject().put("interaction_type", 3).put("landing_url", landing).put("landing_type", 0), null)
                .getBannerView().performClick();
        assertEquals(List.of(landing), started());
    }

    @Test
    public void deepLinkAdOpensTheTargetAppOrFallsBackToTheLandingPage() throws Exception {
        TapBannerAdImpl banner = banner(new JSONObject().put("interaction_type", 2).put("deep_link_url", "advertised://open/level1")
                .put("landing_url", server + "/landing").put("landing_type", 1), null);
        // With checkActivities on, starting an intent that no activity resolves throws, as it
        // would on a device, so the unhandled link counts as a failure.
        shadowOf(app).checkActivities(true);

        // Not installed: nothing takes the link, so the landing page is what the user sees.
        banner.getBannerView().performClick();
        // Because landing_type is 1, the fallback for the failed deep link is the landing page in
        // BrowserActivity.
        assertEquals(List.of(BrowserActivity.class.getName()), started());
        assertEquals(1, events("deeplink_failure"));

        // Installed: the link opens the target app.
        ComponentName target = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("advertised");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        banner.getBannerView().performClick();
        List<String> started = started();
        assertEquals(2, started.size());
        // Both the landing page and the link are started; only membership is checked here, not
        // order.
        assertTrue(started.containsAll(List.of(BrowserActivity.class.getName(), "advertised://open/level1")));
        assertEquals(1, events("deeplink_success"));
        // The user comes back from the target app: the return is reported once.
        screenController.pause().stop();
        // Restarting after the stop is what counts as coming back.
        screenController.restart().resume();
        // A pause and resume with no stop between them is not a return, so the count stays at 1.
        screenController.pause().resume();
        assertEquals(1, events("deeplink_return"));
    }

    @Test
    public void downloadFromAFailingServerEndsFailedAndARestartSucceeds() throws Exception {
        String pkg = PKG + ".three";
        TapBannerAdImpl banner = downloadBanner("job3.apk", pkg);
        BannerAdInfoCard card = banner.hostView.contentView;
        card.downloadButton.performClick();
        // job3.apk has not been put on the server yet, so the download ends with status 5, the
        // button offers 重试, and no partial file is left.
        waitFor(() -> banner.host.binder.downloader.getDownloadStatus() == 5 && "重试".equals(card.downloadButton.getText().toString()));
        assertFalse(FileLocator.locate(screen, banner.adInfo).exists());

        byte[] apk = new byte[30 * 1024];
        new Random(3).nextBytes(apk);
        AdServer.putApk("job3.apk", apk);
        // The same button starts the download again once the server has the file, and it ends
        // ready to install.
        card.downloadButton.performClick();
        waitFor(() -> InstallTracker.getInstance().pendingEntries.containsKey(pkg) && "安装".equals(card.downloadButton.getText().toString()));
        assertArrayEquals(apk, Files.readAllBytes(FileLocator.locate(screen, banner.adInfo).toPath()));
    }

    @Test
    public void aResumeWithNoApkUrlEndsFailedAndAResetPresenterInstallsNothing() throws Exception {
        AdInfo ad = ad(1, "none");
        // With no APK URL at all, resuming has nothing to fetch.
        ad.appInfo.apkUrlInfo = null;
        AdDownloadManager manager = new AdDownloadManager(screen);
        manager.start(ad, AdFormat.Banner);
        manager.resume(ad);
        CountDownLatch worked = new CountDownLatch(1);
        // Posted after start and resume, the latch counts down only after the worker has run
        // whatever those calls queued ahead of it.
        WorkerThread.getInstance().handler.post(worked::countDown);
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        // The task is still kept under its package name, now marked FAILED.
        assertEquals(AdDownloadManager.DownloadState.FAILED, ((DownloadTaskRecord) manager.activeTasks.get(PKG)).state);

        DownloadPresenter presenter = new DownloadPresenter(screen, null, ad, AdFormat.Banner);
        // After a reset, an install event for the ad must start no installer activity.
        presenter.onEvent(new ResetAction());
        presenter.onEvent(new DownloadPresenter.AdInstallEvent(ad));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDownloadFeedAdOpensItsFloatingDialogBeforeItsViewIsMade() throws Exception {
        long spaceId = ++space;
        AdServer.putBidAds(spaceId, new JSONArray().put(new JSONObject().put("bid_price", 100)
                .put("material", new JSONObject().put("material_type", 1))
                .put("btn_interaction", new JSONObject().put("interaction_type", 1))
                .put("app_info", new JSONObject().put("package_name", PKG).put("apk_url", server + "/apk?name=feed.apk"))));
        List<TapFeedAd> loaded = new ArrayList<>();
        adNative.loadFeedAd(new AdRequest.Builder().withSpaceId(spaceId).build(), new TapAdNative.FeedAdListener() {
            @Override public void onFeedAdLoad(List<TapFeedAd> ads) { loaded.addAll(ads); }
            @Override public void onError(int code, String message) { }
        });
        waitFor(() -> !loaded.isEmpty());
        FeedAdManager manager = (FeedAdManager) adNative;
        // The dialog is shown straight from the loaded ad, before any view was made for it;
        // isAdded shows the dialog fragment was attached.
        manager.floatingDialogListener.showFloatingDialog(loaded.get(0), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.floatingDialog.isAdded());
    }

    @Test
    public void tapAdStartStartsTheUserAgentTheRestartInstallCheckAndActivityTracking() throws Exception {
        // A previous run handed the APK to the installer; the app was installed while it was gone.
        AdInfo ad = ad(1, "none");
        AdContext context = AdContext.from(ad, AdFormat.RewardedAd);
        // st is set one minute before now and ctx holds the ad's AdContext as JSON, for a package
        // that is already on the device.
        app.getSharedPreferences("tapad_pending_install", 0).edit().putString("pending_install_info",
                new org.json.JSONObject().put("st", System.currentTimeMillis() - 60000).put("ts", "video_page")
                        .put("ctx", context.toJson()).toString()).commit();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<String> calls = new ArrayList<>();
        // This presenter's view records onPackageChanged, which shows the start-up check found the
        // install.
        new DownloadPresenter(screen, new DownloadPresenter.DownloadView() {
            @Override public void onProgress(int progress) { }
            @Override public void onFailed() { }
            @Override public void onPackageChanged() { calls.add("installed"); }
            @Override public void onInstallSuccess() { }
            @Override public void onDownloadFailed() { }
        }, ad, AdFormat.RewardedAd);
        // Tracking is turned off so the final assertion shows that init turns it back on.
        DeepLinkTracker.getInstance().tracking.set(false);

        com.tapsdk.tapad.group.config.MediaConfig config = new com.tapsdk.tapad.group.config.MediaConfig();
        config.mediaId = "1000";
        config.mediaKey = "key";
        List<String> init = new ArrayList<>();
        TapAdNative started = TapTAPManagerHolder.tapAdNative;
        boolean startedOk = TapTAPManagerHolder.initSuccess.get();
        new TapTAPManagerHolder().init(app, config, new com.tapsdk.tapad.group.IAdIpc$IInitListener() {
            @Override public com.tapsdk.tapad.group.AdNetworkType getType() { return null; }
            @Override public void onInitSuccess() { init.add("ok"); }
            @Override public void onInitFail(int code, String message) { init.add(message); }
        });
        // The other tests start the SDK through the mediation layer themselves.
        TapTAPManagerHolder.tapAdNative = started;
        TapTAPManagerHolder.initSuccess.set(startedOk);
        assertEquals(List.of("ok"), init);
        waitFor(() -> calls.contains("installed") && !UserAgentProvider.whiteList.isEmpty());
        // The start-up check reports the install once and removes the pending entry.
        assertEquals(1, events(AdTrackReporter.EVENT));
        assertNull(app.getSharedPreferences("tapad_pending_install", 0).getString("pending_install_info", null));
        assertTrue(UserAgentProvider.SingletonHolder.INSTANCE.userAgent.length() > 0);
        assertEquals(List.of(UrlConfig.hostWhiteList), UserAgentProvider.whiteList);
        assertTrue(DeepLinkTracker.getInstance().tracking.get());
    }

    @Test
    public void shortcutPinIsAnsweredThroughItsReceiverOrItsTimeout() {
        shadowOf(app.getSystemService(android.content.pm.ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        List<Boolean> answers = new ArrayList<>();
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(app, "game")
                .setShortLabel("Game").setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open"))).build();
        // With pinning supported, the request is accepted and answered with true within its 5000
        // ms timeout.
        assertTrue(ShortcutPinManager.requestPin(app, shortcut, answers::add, 5000));
        // Ten seconds also passes the timeout, so a second answer coming from the timeout would
        // show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(true), answers);
        // An answered request leaves nothing pending.
        assertTrue(ShortcutPinManager.pendingRequests.isEmpty());

        // The launcher's answer comes after the timeout: the request ends unpinned, once.
        android.content.pm.ShortcutInfo late = new android.content.pm.ShortcutInfo.Builder(app, "late")
                .setShortLabel("Late").setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open"))).build();
        // With a timeout of 0, a single idle is enough to settle the request as false, appended
        // after the first answer.
        assertTrue(ShortcutPinManager.requestPin(app, late, answers::add, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);
    }
}
