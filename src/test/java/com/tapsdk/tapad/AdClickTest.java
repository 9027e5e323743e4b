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
import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.server.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Issue 8: what a click on an ad does (download and install, landing pages, deep links). */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private static final String PKG = "com.example.advertised";

    private Application app;
    private ActivityController<Activity> screenController;
    private Activity screen;
    private String server;

    /** The ad screen's download button, as the banner's icon binder drives it. */
    static final class Button implements DownloadPresenter.DownloadStartAwareView {
        DownloadPresenter presenter;
        AdInfo adInfo;
        final List<String> calls = new ArrayList<>();
        int progress;

        @Override public void onDownloadStarted() { calls.add("started"); }
        @Override public void onIdle() { calls.add("paused"); }
        @Override public void onProgress(int p) { progress = p; }
        @Override public void onInstallSuccess() { calls.add("downloading"); }
        @Override public void onDownloadFailed() { calls.add("failed"); }
        @Override public void onPackageChanged() { calls.add("installed"); }

        @Override
        public void onFailed() {
            // The download is complete: the button installs it.
            calls.add("completed");
            presenter.onEvent(new DownloadPresenter.AdUninstalledEvent(adInfo));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        InstallTracker.instance = null;
        DeepLinkTracker.getInstance().receiverRegistered.set(false);
        DeepLinkTracker.getInstance().tracking.set(false);
        DeepLinkTracker.getInstance().startedActivities = 0;
        server = AdServer.start();
        screenController = Robolectric.buildActivity(Activity.class);
        DeepLinkTracker.getInstance().startTracking(app);
        screen = screenController.setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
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
        ad.appInfo.appName = "Advertised";
        ad.appInfo.apkUrlInfo = new ApkUrlInfo(server + "/apk?name=" + apkName);
        return ad;
    }

    private Button button(AdInfo ad) {
        Button button = new Button();
        button.adInfo = ad;
        button.presenter = new DownloadPresenter(screen, button, ad, AdFormat.RewardedAd);
        return button;
    }

    private void click(AdInfo ad, Button button) {
        AdInteractionUtils.handleClick(screen, ad, button.presenter, 0, true, false, AdFormat.RewardedAd);
    }

    private void packageArrives() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
    }

    @Test
    public void downloadAdDownloadsPausesResumesInstallsAndReportsTheInstallOnce() throws Exception {
        byte[] apk = new byte[200 * 1024];
        new Random(1).nextBytes(apk);
        AdServer.putApk("job1.apk", apk);
        AdInfo ad = ad(1, "job1.apk");
        Button button = button(ad);

        click(ad, button);
        waitFor(() -> button.progress > 0);
        assertEquals(2, button.presenter.getDownloadStatus());
        // A click while downloading does nothing; the icon's pause click pauses.
        click(ad, button);
        button.presenter.onEvent(new DownloadPresenter.AdResumedEvent());
        waitFor(() -> button.calls.contains("paused"));
        assertEquals(3, button.presenter.getDownloadStatus());
        int pausedAt = button.presenter.getDownloadProgress();
        assertTrue(pausedAt < 100);

        click(ad, button);
        waitFor(() -> button.calls.contains("completed"));
        assertEquals(100, button.progress);
        File file = FileLocator.locate(screen, ad);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.cocos.game.fileprovider/tapad_apk/" + PKG, install.getData().toString());
        assertTrue(InstallTracker.getInstance().pendingEntries.containsKey(PKG));

        packageArrives();
        waitFor(() -> button.calls.contains("installed"));
        assertTrue(button.presenter.isAppInstalled());
        // The poll that was also watching finds the install already reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        packageArrives();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events(AdTrackReporter.EVENT));
        assertEquals(List.of("started", "downloading", "paused", "downloading", "completed", "installed"), button.calls);
    }

    @Test
    public void landingPageAdsOpenTheInnerBrowserThePageDialogOrTheSystemBrowser() {
        AdInfo ad = ad(3, "none");
        ad.btnInteractionInfo.landingUrl = server + "/landing";
        ad.btnInteractionInfo.landingType = 1;
        AdInteractionUtils.handleClick(screen, ad, null, 0, true, false, AdFormat.RewardedAd);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        assertEquals(server + "/landing", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("track-1", browser.adInfo.trackId);

        ad.btnInteractionInfo.landingType = 2;
        AdInteractionUtils.handleClick(screen, ad, null, 0, true, false, AdFormat.RewardedAd);
        shadowOf(Looper.getMainLooper()).idle();
        WebPageDialog dialog = (WebPageDialog) screen.getFragmentManager().findFragmentByTag(WebPageDialog.TAG);
        assertEquals(server + "/landing", shadowOf(dialog.webView).getLastLoadedUrl());
        // A link to an app from the page opens through the system and closes the landing page.
        shadowOf(app).checkActivities(false);
        assertTrue(dialog.openExternal("market://details?id=" + PKG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + PKG, shadowOf(screen).getNextStartedActivity().getDataString());
        assertNull(screen.getFragmentManager().findFragmentByTag(WebPageDialog.TAG));

        ad.btnInteractionInfo.landingType = 0;
        AdInteractionUtils.handleClick(screen, ad, null, 0, true, false, AdFormat.RewardedAd);
        Intent browserIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browserIntent.getAction());
        assertEquals(server + "/landing", browserIntent.getDataString());
    }

    @Test
    public void deepLinkAdOpensTheTargetAppOrFallsBackToTheLandingPage() {
        AdInfo ad = ad(2, "none");
        ad.btnInteractionInfo.deepLinkUrl = "advertised://open/level1";
        ad.btnInteractionInfo.landingUrl = server + "/landing";
        ad.btnInteractionInfo.landingType = 1;
        shadowOf(app).checkActivities(true);

        // Not installed: nothing takes the link, so the landing page is what the user sees.
        AdInteractionUtils.handleClick(screen, ad, null, 0, true, false, AdFormat.RewardedAd);
        assertEquals(List.of(BrowserActivity.class.getName()), started());
        assertEquals(1, events("deeplink_failure"));

        // Installed: the link opens the target app.
        ComponentName target = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("advertised");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        AdInteractionUtils.handleClick(screen, ad, null, 0, true, false, AdFormat.RewardedAd);
        List<String> started = started();
        assertEquals(2, started.size());
        assertTrue(started.containsAll(List.of(BrowserActivity.class.getName(), "advertised://open/level1")));
        assertEquals(1, events("deeplink_success"));
        // The user comes back from the target app: the return is reported once.
        screenController.pause().stop();
        screenController.restart().resume();
        screenController.pause().resume();
        assertEquals(1, events("deeplink_return"));
    }

    @Test
    public void downloadFromAFailingServerEndsFailedAndARestartSucceeds() throws Exception {
        AdInfo ad = ad(1, "job3.apk");
        ad.appInfo.packageName = PKG + ".three";
        Button button = button(ad);
        click(ad, button);
        waitFor(() -> button.calls.contains("failed"));
        assertEquals(5, button.presenter.getDownloadStatus());
        assertFalse(FileLocator.locate(screen, ad).exists());

        byte[] apk = new byte[30 * 1024];
        new Random(3).nextBytes(apk);
        AdServer.putApk("job3.apk", apk);
        click(ad, button);
        waitFor(() -> button.calls.contains("completed"));
        assertArrayEquals(apk, Files.readAllBytes(FileLocator.locate(screen, ad).toPath()));
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void tapAdStartStartsTheUserAgentTheRestartInstallCheckAndActivityTracking() throws Exception {
        // A previous run handed the APK to the installer; the app was installed while it was gone.
        AdInfo ad = ad(1, "none");
        AdContext context = AdContext.from(ad, AdFormat.RewardedAd);
        app.getSharedPreferences("tapad_pending_install", 0).edit().putString("pending_install_info",
                new org.json.JSONObject().put("st", System.currentTimeMillis() - 60000).put("ts", "video_page")
                        .put("ctx", context.toJson()).toString()).commit();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        Button button = button(ad);
        DeepLinkTracker.getInstance().tracking.set(false);

        com.tapsdk.tapad.group.config.MediaConfig config = new com.tapsdk.tapad.group.config.MediaConfig();
        config.mediaId = "1000";
        config.mediaKey = "key";
        List<String> init = new ArrayList<>();
        new com.tapsdk.tapad.lib_tapadadapter.TapTAPManagerHolder().init(app, config, new com.tapsdk.tapad.group.IAdIpc$IInitListener() {
            @Override public com.tapsdk.tapad.group.AdNetworkType getType() { return null; }
            @Override public void onInitSuccess() { init.add("ok"); }
            @Override public void onInitFail(int code, String message) { init.add(message); }
        });
        assertEquals(List.of("ok"), init);
        waitFor(() -> button.calls.contains("installed") && !UserAgentProvider.whiteList.isEmpty());
        assertEquals(1, events(AdTrackReporter.EVENT));
        assertNull(app.getSharedPreferences("tapad_pending_install", 0).getString("pending_install_info", null));
        assertTrue(UserAgentProvider.SingletonHolder.INSTANCE.userAgent.length() > 0);
        assertTrue(UserAgentProvider.isInWhiteList(server + "/apk?name=x"));
        assertTrue(DeepLinkTracker.getInstance().tracking.get());
    }

    @Test
    public void shortcutPinIsAnsweredThroughItsReceiverOrItsTimeout() {
        shadowOf(app.getSystemService(android.content.pm.ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        List<Boolean> answers = new ArrayList<>();
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(app, "game")
                .setShortLabel("Game").setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open"))).build();
        assertTrue(ShortcutPinManager.requestPin(app, shortcut, answers::add, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(true), answers);
        assertTrue(ShortcutPinManager.pendingRequests.isEmpty());

        // The launcher's answer comes after the timeout: the request ends unpinned, once.
        android.content.pm.ShortcutInfo late = new android.content.pm.ShortcutInfo.Builder(app, "late")
                .setShortLabel("Late").setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open"))).build();
        assertTrue(ShortcutPinManager.requestPin(app, late, answers::add, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), answers);
    }
}
