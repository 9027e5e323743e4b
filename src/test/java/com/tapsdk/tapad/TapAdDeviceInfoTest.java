/*
 * Checks the device-information side of the SDK under Robolectric. DeviceInfoStarter.start fills
 * static singletons and queues its collection on ThreadManager, so the tests drain that queue
 * before reading results. Settings are seeded through Settings.Global and Settings.Secure, and the
 * package manager is shaped through its shadow to add a dialer, installed packages and a
 * QUERY_ALL_PACKAGES request. InstalledAppsCollector is gated by a RemoteConfig switch and that
 * permission. CompassConfigStore persists the observability config across instances, and
 * CompassServerUrlManager picks a server URL from a kept list.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.tapsdk.tapad.group.config.ThreadManager;
import com.tapsdk.tapad.protobuf.Internal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Device settings, installed apps, observability config and server URLs. */
@RunWith(RobolectricTestRunner.class)
public class TapAdDeviceInfoTest {
    private Application app;

    /**
     * The singletons are static and outlive a test, so each is cleared; otherwise start could
     * reuse a DeviceSettings or a context left by an earlier test.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = null;
        DeviceSettings.instance = null;
        CompassServerUrlManager.instance = null;
        RemoteConfig.values.clear();
    }

    /**
     * Queues a latch countdown behind whatever start submitted and waits up to 10 seconds. The
     * gate test below shows that a blocked ThreadManager task holds back later ones, so when the
     * latch opens the earlier work has run.
     */
    private static void drainThreadManager() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.syncExecute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Registers an activity that resolves ACTION_DIAL for a tel: URI, so the device reports
     * something that can dial; without it the device is marked as a simulator.
     */
    private void installDialer() {
        ActivityInfo activity = new ActivityInfo();
        activity.name = "Dialer";
        activity.packageName = "com.example.dialer";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = activity.packageName;
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
    }

    @Test
    public void startCollectsDeviceSettingsCachesThemAndPutsThemIntoTheRequest() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "device_name", "Test Phone");
        // adb_enabled set to 1 must read back as usbDebug true; airplane mode is never set, so it
        // reads false.
        Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", "Test BT");
        installDialer();

        DeviceInfoStarter.start(app);
        drainThreadManager();

        DeviceSettings settings = DeviceSettings.instance;
        assertNotNull(settings);
        assertSame(app, AppContextHolder.context);
        assertNotNull(CompassServerUrlManager.instance);
        assertEquals("Test Phone", settings.deviceNickName);
        assertTrue(settings.usbDebug);
        assertFalse(settings.airplaneMode);
        // A device that can dial is not taken for an emulator.
        assertFalse(settings.isSimulator);

        // The next start reads the cache at once, and its refresh then brings the new values.
        Settings.Global.putString(app.getContentResolver(), "device_name", "Renamed");
        // A task that blocks until the gate opens holds ThreadManager, so the refresh queued by
        // the next start cannot run yet and only the cached values are visible.
        CountDownLatch gate = new CountDownLatch(1);
        ThreadManager.syncExecute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Clearing the in-memory instance makes start rebuild it from the cache written by the
        // first run.
        DeviceSettings.instance = null;
        DeviceInfoStarter.start(app);
        assertEquals("Test Phone", DeviceSettings.instance.deviceNickName);
        assertEquals("Test BT", DeviceSettings.instance.bluetoothName);
        gate.countDown();
        // Once the gate opens and the queue drains, the refresh has replaced the cached name with
        // the new setting.
        drainThreadManager();
        assertEquals("Renamed", DeviceSettings.instance.deviceNickName);

        HashMap<String, Object> request = new HashMap<>();
        // putInto writes the collected values under snake_case keys, with Boolean flags. Exactly
        // 13 entries are expected, so adding or dropping a field changes this count.
        DeviceSettings.instance.putInto(request);
        assertEquals("Renamed", request.get("device_nick_name"));
        assertEquals(Boolean.TRUE, request.get("usb_debug"));
        assertEquals(Boolean.FALSE, request.get("is_simulator"));
        assertEquals(13, request.size());
    }

    @Test
    public void aDeviceThatCannotDialIsTakenForAnEmulator() throws Exception {
        // No dialer is installed in this test, so the same start must mark the device as a
        // simulator.
        DeviceInfoStarter.start(app);
        drainThreadManager();
        assertTrue(DeviceSettings.instance.isSimulator);
    }

    /**
     * Turns the callback API into a blocking call. Whichever of onSuccess or onError fires stores
     * its value and opens the latch, with a wait of at most 10 seconds; an error value would then
     * fail the List cast.
     */
    private static List<?> collect(InstalledAppsCollector collector, boolean refresh) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        collector.collectInstalledPackagesAsync(refresh, new TaskCallback() {
            @Override
            public void onSuccess(Object value) {
                result.set(value);
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return (List<?>) result.get();
    }

    /**
     * Adds a package through the shadow with the given ApplicationInfo flags; FLAG_SYSTEM marks
     * the package that must be left out of the list.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void setQueryAllPackages(boolean granted) {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric grants the app what its package requests.
        self.requestedPermissions = granted ? new String[]{Manifest.permission.QUERY_ALL_PACKAGES} : new String[0];
    }

    @Test
    public void installedAppsAreListedOnlyWhenTheRemoteSwitchAndThePermissionAllow() throws Exception {
        AppContextHolder.context = app;
        install("com.example.game", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);

        // Switch off: nothing is listed, even on a forced refresh.
        InstalledAppsCollector collector = new InstalledAppsCollector();
        // With the remote switch absent, even a forced refresh returns an empty list and records
        // no third-party apps.
        assertTrue(collect(collector, true).isEmpty());
        assertFalse(collector.hasThirdPartyApps.get());

        // The switch is read from RemoteConfig.values under this key, and 1 turns it on.
        RemoteConfig.values.put("device_info_collection_switch", 1);
        // Switch on but QUERY_ALL_PACKAGES denied: not allowed.
        setQueryAllPackages(false);
        assertTrue(collect(collector, false).isEmpty());
        assertFalse(collector.hasThirdPartyApps.get());

        setQueryAllPackages(true);
        // With both the switch and the permission allowed, a call without refresh still returns an
        // empty list but now sets hasThirdPartyApps; only the forced refresh below lists packages.
        assertTrue(collect(collector, false).isEmpty());
        assertTrue(collector.hasThirdPartyApps.get());
        // The forced listing includes the plain package, leaves out the FLAG_SYSTEM one, and then
        // sets throttled.
        List<?> listed = collect(collector, true);
        assertTrue(listed.contains("com.example.game"));
        assertFalse(listed.contains("com.example.system"));
        assertTrue(collector.throttled.get());
    }

    @Test
    public void observabilityConfigIsSavedAndLoaded() {
        // The default server has surrounding spaces. Nothing has been saved yet, so loadConfig
        // returns null.
        CompassConfigStore store = new CompassConfigStore(app, " http://localhost/default ");
        assertNull(store.loadConfig());

        // Trace: the blank server falls back to the trimmed default of the saving store. The
        // events are trimmed and the blank one dropped, leaving ad_show and ad_click, and a queue
        // size of 0 is raised to 1. A second store with another default reads these same values,
        // so the default is applied at save time and the config is shared between instances for
        // the same app.
        store.saveConfig("  ", Arrays.asList(" ad_show ", " ", "ad_click"), 0);
        CompassConfigStore.CompassConfig config = new CompassConfigStore(app, "http://other").loadConfig();
        assertEquals("http://localhost/default", config.server);
        assertEquals(Arrays.asList("ad_show", "ad_click"), config.events);
        assertEquals(1, config.queueSize);
    }

    @Test
    public void serverUrlsFromTheServerAreKeptAndOneIsChosen() {
        // start creates CompassServerUrlManager.instance along with the other singletons.
        DeviceInfoStarter.start(app);
        CompassServerUrlManager manager = CompassServerUrlManager.instance;
        // Of these three entries only the https one is returned below; the ftp and blank entries
        // are never chosen.
        manager.saveServerUrls(new Internal.ProtobufList<>(Arrays.asList("ftp://skipped", "", "https://compass.example/")));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Clearing the log first makes the permission-check event the first TapADEvent entry.
        ShadowLog.clear();
        assertEquals("https://compass.example/", manager.getServerUrl());
        assertTrue(manager.isSdkEnabled());
        // The permission check is reported as event 58.
        assertTrue(ShadowLog.getLogsForTag("TapADEvent").get(0).msg.startsWith("58 "));

        // The kept list outlives the manager.
        CompassServerUrlManager again = new CompassServerUrlManager(app);
        // A new manager for the same application returns the kept URL, so the list is stored
        // outside the instance.
        assertEquals("https://compass.example/", again.getServerUrl());

        // Without the network-state permission the default server is used.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With ACCESS_NETWORK_STATE denied, the kept list is ignored and DefaultServerUrl.URL is
        // returned.
        assertEquals(DefaultServerUrl.URL, again.getServerUrl());
    }
}
