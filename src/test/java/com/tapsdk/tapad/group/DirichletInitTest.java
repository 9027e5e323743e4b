/*
 * Checks the Dirichlet reward provider's start-up and first load against the AdServer stub. setUp
 * and tearDown wipe the router's, config manager's and adapter holders' static state, so each test
 * starts as a fresh process. openGame builds a FlavourActivity whose package name selects a
 * BuildConfig, and SdkBridge.call then drives init or showRewardAd. Results are read from
 * ShadowLog (init success or failure under "DirichletRewardAd", engine answers under "CocosJS")
 * and from the codes DirichletConfigManager learnt for SPACE.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.TapTap.SdkBridge;
import com.cocos.game.AppActivity;
import com.tapsdk.tapad.SplashConfig;
import com.tapsdk.tapad.UrlConfig;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTManagerHolder;
import com.tapsdk.tapad.lib_tapadadapter.TapTAPManagerHolder;
import com.tapsdk.tapad.stub.server.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.reward.DirichletRewardProvider;
import app.reward.RewardAdRouter;

/**
 * The Dirichlet reward provider's init and load, from the game screen through SdkBridge.call. The game screen runs with the
 * settings of a dirichlet build: its package names the BuildConfig the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DirichletInitTest {
    /**
     * The reward space the stub's ad code list is keyed by.
     */
    private static final long SPACE = 2000001L;

    /** The game screen of a build whose BuildConfig is in the package {@link #flavour}. */
    public static class FlavourActivity extends AppActivity {
        /**
         * Static because Robolectric builds the activity itself; openGame sets it before each
         * build.
         */
        static String flavour;

        @Override
        public String getPackageName() {
            return flavour;
        }
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Only the config host is redirected, so config requests go to the stub.
        UrlConfig.configHost = AdServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Drops the codes the custom-config test stored, so later tests get the server's default
        // list.
        AdServer.putAdCodes(SPACE, null);
        freshProcess();
    }

    /** As in a new process: no provider chosen, no mediation state, no network started. */
    private static void freshProcess() throws Exception {
        Field provider = RewardAdRouter.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(null, null);
        // Reset along with the provider, so a router init asked for in one test is not seen by the
        // next.
        Field initRequested = RewardAdRouter.class.getDeclaredField("initRequested");
        initRequested.setAccessible(true);
        initRequested.set(null, false);
        DirichletConfigManager.instance = null;
        // Cleared so the initSuccess assertions reflect only this test's init.
        TapGDTManagerHolder.initSuccess.set(false);
        TapTAPManagerHolder.initSuccess.set(false);
        TapTAPManagerHolder.tapAdNative = null;
    }

    private static FlavourActivity openGame(String flavour) {
        FlavourActivity.flavour = flavour;
        FlavourActivity game = Robolectric.buildActivity(FlavourActivity.class).setup().get();
        // Consent is stored once the screen is up; every test calls init or showRewardAd only
        // after openGame returns.
        game.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit();
        return game;
    }

    /**
     * Runs due main-looper tasks and sleeps 20 ms real time until done holds or 10 s pass. Unlike
     * pumpUntil, it does not advance the fake clock, and the final assert evaluates done once
     * more.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The answers the engine received for callbackId. */
    private static List<JSONObject> answers(String callbackId) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
                int open = item.msg.indexOf("__nativeSdkCallback(");
                if (open >= 0) {
                    // open + 20 skips the 20 characters of "__nativeSdkCallback("; the text up to
                    // the last ")" becomes the array of callback id and result.
                    JSONArray args = new JSONArray("[" + item.msg.substring(open + 20, item.msg.lastIndexOf(')')) + "]");
                    if (callbackId.equals(args.getString(0))) {
                        found.add(new JSONObject(args.getString(1)));
                    }
                }
            }
        } catch (Exception e) {
            // Rethrown unchecked so the helper can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static List<AdCodeBitConfig> rewardSpaceCodes() {
        DirichletConfigManager manager = DirichletConfigManager.instance;
        // Null until the manager exists and has learnt SPACE; the map's values are cast to the
        // code list.
        return manager == null ? null : (List<AdCodeBitConfig>) manager.spaceAdCodeMap.get(SPACE);
    }

    @Test
    public void initStartsTheNetworksOfTheConfigAndLearnsTheRewardSpace() throws Exception {
        openGame("com.tapsdk.tapad.group.flavour");
        SdkBridge.call("init", "{}", "init-1");
        // Both conditions matter: the success log can come before the space's codes are stored.
        waitFor(() -> logged("DirichletRewardAd", "Dirichlet async init success") && rewardSpaceCodes() != null);

        assertTrue(TapGDTManagerHolder.initSuccess.get());
        List<AdCodeBitConfig> codes = rewardSpaceCodes();
        // The default list holds two codes, TAP first and GDT second. The first one's network
        // space id is SPACE as text, and its space config points back at SPACE.
        assertEquals(2, codes.size());
        assertEquals(AdNetworkType.AD_TAP, codes.get(0).network);
        assertEquals(AdNetworkType.AD_GDT, codes.get(1).network);
        assertEquals("2000001", codes.get(0).getNetworkSpaceId());
        assertEquals(SPACE, codes.get(0).getSpaceConfig().spaceId);
    }

    @Test
    public void anInitBeforeTheScreenIsBoundStartsTheProviderTheScreenNames() throws Exception {
        // Init is asked for before any screen exists; the screen openGame binds must then start
        // the provider it names.
        RewardAdRouter.init();
        shadowOf(Looper.getMainLooper()).idle();
        openGame("com.tapsdk.tapad.group.flavour");
        waitFor(() -> logged("DirichletRewardAd", "Dirichlet async init success"));
    }

    @Test
    public void aProviderAskedToInitBeforeItHasAScreenInitsOnceItHasOne() throws Exception {
        DirichletRewardProvider provider = new DirichletRewardProvider();
        // The first init has no screen to work with; the second, after setActivity, must log
        // success.
        provider.init();
        provider.setActivity(openGame("com.tapsdk.tapad.group.flavour"));
        provider.init();
        waitFor(() -> logged("DirichletRewardAd", "Dirichlet async init success"));
    }

    @Test
    public void incompleteMediaSettingsAnswerNotReady() throws Exception {
        // This package names a BuildConfig with incomplete media settings; showRewardAd without
        // init must answer AD_SDK_NOT_READY.
        openGame("com.tapsdk.tapad.group.flavour.incomplete");
        SdkBridge.call("showRewardAd", "{}", "ad-1");
        waitFor(() -> !answers("ad-1").isEmpty());

        JSONObject answer = answers("ad-1").get(0);
        assertFalse(answer.getBoolean("success"));
        assertEquals("AD_SDK_NOT_READY", answer.getString("code"));
    }

    @Test
    public void unreachableConfigServerFailsInitAndTheLoadIsAnsweredOnce() throws Exception {
        // A socket bound to a free loopback port and then closed leaves a port nothing listens on,
        // so the config fetch is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            UrlConfig.configHost = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort();
        }
        openGame("com.tapsdk.tapad.group.flavour");
        SdkBridge.call("init", "{}", "init-2");
        waitFor(() -> logged("DirichletRewardAd", "Dirichlet async init failed"));
        assertFalse(logged("DirichletRewardAd", "Dirichlet async init success"));

        SdkBridge.call("showRewardAd", "{}", "ad-2");
        waitFor(() -> !answers("ad-2").isEmpty());
        // The sleep and idle give a late second answer time to show, so the count of 1 proves the
        // failed load was answered once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> answers = answers("ad-2");
        assertEquals(1, answers.size());
        assertEquals("AD_LOAD_FAILED", answers.get(0).getString("code"));
    }

    @Test
    public void aCodesCustomConfigIsParsedIntoSplashConfig() throws Exception {
        // The custom config mixes value types: "yes" as a flag, a string speed and a padded
        // position name.
        JSONObject custom = new JSONObject()
                .put("shake_enable", "yes")
                .put("shake_params", new JSONObject().put("x_degree_enable", 1).put("x_degree", 45).put("z_speed", "fast"))
                .put("native_splash_close_position", " Bottom_Left ")
                .put("screen_shot_delay", 300);
        AdServer.putAdCodes(SPACE, new JSONArray()
                .put(new JSONObject().put("network_type", AdNetworkType.AD_TAP.getValue())
                        .put("network_space_id", "tap-1").put("custom_config", custom.toString()))
                .put(new JSONObject().put("network_type", AdNetworkType.AD_TAP.getValue())
                        .put("network_space_id", "tap-2").put("custom_config", "not json")));
        openGame("com.tapsdk.tapad.group.flavour");
        SdkBridge.call("init", "{}", "init-3");
        waitFor(() -> rewardSpaceCodes() != null);

        // The expected values are what the parser makes of the custom config above, together with
        // defaults for the fields it does not set.
        SplashConfig parsed = rewardSpaceCodes().get(0).splashConfig;
        assertTrue(parsed.skipEnabled);
        assertTrue(parsed.preloadEnabled);
        assertFalse(parsed.clickSkipEnabled);
        assertEquals(45, parsed.closeButtonMarginTop);
        assertEquals(150, parsed.logoMargin);
        assertEquals(2, parsed.maxRetryCount);
        assertEquals(300, parsed.loadTime);
        assertNotNull(parsed.adConfig);

        // Defaults, for contrast: skip off, top margin 30 and three retries.
        SplashConfig untouched = rewardSpaceCodes().get(1).splashConfig;
        assertFalse(untouched.skipEnabled);
        assertEquals(30, untouched.closeButtonMarginTop);
        assertEquals(3, untouched.maxRetryCount);
    }
}
