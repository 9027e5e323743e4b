/*
 * Drives the reward ad from the game screen through SdkBridge against the local AdServer stub,
 * reading every outcome from logs and the server's records. setUp points the URL config at the
 * stub and clears the router's, config manager's and TapAD holder's static state. It then opens a
 * DirichletFlavour screen, calls "init" and waits until TapAD's native handle exists; no test may
 * call showRewardAd before that. Each test asks for an ad, opens the stub ad screen the game was
 * sent to and acts on its views. The engine's answer is then parsed from the "CocosJS" log by
 * callback id, and bidding outcomes come from AdServer.NOTICES.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;

import android.content.Context;

import app.reward.RewardAdRouter;

import com.TapTap.SdkBridge;
import com.cocos.game.AppActivity;
import com.tapsdk.tapad.group.config.DirichletConfigManager;
import com.tapsdk.tapad.lib_tapadadapter.TapTAPManagerHolder;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;
import com.tapsdk.tapad.stub.server.AdServer;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The dirichlet reward ad through TapAD, from the game screen of a dirichlet build: SdkBridge
 * "init", then "showRewardAd"; the answers are the JS the engine receives.
 */
@RunWith(RobolectricTestRunner.class)
public class TapAdRewardVideoTest {
    /**
     * The reward space id the stub serves bids and ad codes for; DirichletConfigManager keys its
     * maps by it.
     */
    private static final long SPACE = 2000001L;
    /**
     * Static so it counts across the per-test instances JUnit creates: setUp moves the clock 10
     * minutes in the first test, 20 in the second, and so on.
     */
    private static int tests;
    /**
     * Built in setUp; showAdScreen reads the activities this screen started.
     */
    private AppActivity game;

    /** The game screen of a dirichlet build (its BuildConfig is the flavour's). */
    public static class DirichletFlavour extends AppActivity {
        /**
         * The package name is the only override; everything else runs as in AppActivity.
         */
        @Override
        public String getPackageName() {
            return "com.tapsdk.tapad.group.flavour";
        }
    }

    @Before
    public void setUp() throws Exception {
        // AdServer.start() yields the stub's base URL, and both the config host and the main API
        // host point at it, so every request stays local.
        UrlConfig.configHost = UrlConfig.mainApiUrl = AdServer.start();
        // Null clears what an earlier test stored for the space (the no-fill test stores an empty
        // array), so the server answers with its own default again.
        AdServer.putBidAds(SPACE, null);
        AdServer.putAdCodes(SPACE, null);
        // The clock starts again in each test while the SDK's state (its load throttle) stays:
        // each test runs later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10L * ++tests));
        // As in a new process: no provider chosen, no mediation state, TapAD not started.
        Field provider = RewardAdRouter.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(null, null);
        // Both must start null: init rebuilds them, and the wait at the end of setUp watches
        // tapAdNative turn non-null.
        DirichletConfigManager.instance = null;
        TapTAPManagerHolder.tapAdNative = null;
        // commit writes synchronously, so consent is stored before the game screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit();
        // setup() takes the screen through create, start and resume, as a real launch would.
        game = Robolectric.buildActivity(DirichletFlavour.class).setup().get();
        // The test number in the callback id keeps each test's init answer apart in the shared
        // log.
        SdkBridge.call("init", null, "init-" + tests);
        pumpUntil(() -> TapTAPManagerHolder.tapAdNative != null);
    }

    /**
     * Alternates 100 ms of fake main-looper time with a 5 ms real sleep, so posted main-thread
     * work and background HTTP calls to AdServer both progress. It gives up after 15 s of wall
     * time and fails with "timed out".
     */
    private static void pumpUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        boolean ok;
        // Assigning inside the condition keeps the last evaluation, so the final assert does not
        // call the supplier again.
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", ok);
    }

    private static void showRewardAd(String optionsJson, String callbackId) {
        SdkBridge.call("showRewardAd", optionsJson, callbackId);
    }

    /** The result JS received for the callback id, or null. */
    private static JSONObject result(String callbackId) throws Exception {
        // Only the oldest answer; a reused callback id can have several, which results lists.
        List<JSONObject> results = results(callbackId);
        return results.isEmpty() ? null : results.get(0);
    }

    /** Every result JS received for the callback id, oldest first. */
    private static List<JSONObject> results(String callbackId) throws Exception {
        List<JSONObject> results = new ArrayList<>();
        // An answer reaches the engine as JS logged under "CocosJS" that calls __nativeSdkCallback
        // with the callback id first and the result second.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
            int at = item.msg.indexOf("__nativeSdkCallback(");
            if (at >= 0) {
                // at + 20 skips the 20 characters of "__nativeSdkCallback(", and lastIndexOf(')')
                // drops the closing parenthesis. What lies between becomes a two-element JSON
                // array: the id, then the result.
                JSONArray args = new JSONArray("[" + item.msg.substring(at + 20, item.msg.lastIndexOf(')')) + "]");
                // Every match is kept, so a reused id yields one entry per answer.
                if (callbackId.equals(args.getString(0))) {
                    results.add(new JSONObject(args.getString(1)));
                }
            }
        }
        return results;
    }

    /** The first bidding notice the ad server received whose path and query contain part; waits for it. */
    private static String notice(String part) throws Exception {
        // Waits until some notice contains part, then returns the first one that does. Tests clear
        // NOTICES beforehand where an earlier notice could also match.
        pumpUntil(() -> AdServer.NOTICES.stream().anyMatch(n -> n.contains(part)));
        return AdServer.NOTICES.stream().filter(n -> n.contains(part)).findFirst().get();
    }

    /** The price a win notice carries, decrypted with the media key's tail. */
    private static String price(String notice) throws Exception {
        // Splits on "?price=" or "&price=" and cuts at the next "&". For example,
        // "/ad/win_notice?t=x&price=ab&y=1" gives "ab".
        String hex = notice.split("[?&]price=")[1].split("&")[0];
        // Tests compare the plain text with the bid price the server was given, such as "100" or
        // "300".
        return new String(AesCipher.decrypt(hex, com.tapsdk.tapad.group.flavour.BuildConfig.TAP_AD_APP_KEY.substring(32)));
    }

    private JSONObject await(String callbackId) throws Exception {
        // result parses JSON and may throw; any failure counts as "not yet", so pumpUntil keeps
        // waiting instead of aborting.
        pumpUntil(() -> {
            try {
                return result(callbackId) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return result(callbackId);
    }

    /** Asks for an ad and opens the ad screen the game screen was sent to. */
    private Stub_Standard_Portrait_Activity showAd(String callbackId) throws Exception {
        return showAdScreen(callbackId).get();
    }

    private ActivityController<Stub_Standard_Portrait_Activity> showAdScreen(String callbackId) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the load throttle
        showRewardAd("{\"rewardItem\":\"coin\",\"rewardAmount\":5}", callbackId);
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        pumpUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // Extra fake time lets a second start, if any, surface before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A null next intent proves the game screen started no second ad screen for this request.
        assertEquals("one load shows one ad", null, shadowOf(game).getNextStartedActivity());
        assertEquals(Stub_Standard_Portrait_Activity.class.getName(), started[0].getComponent().getClassName());
        // Builds the ad screen from the very intent the game sent and runs it up to resumed, so
        // its views and countdown exist.
        return Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class, started[0]).setup();
    }

    @Test
    public void adCountsDownRewardsAndCloses() throws Exception {
        // Cleared so notice() can only match the win notice of this test's ad.
        AdServer.NOTICES.clear();
        Stub_Standard_Portrait_Activity ad = showAd("reward-1");
        // The ad handed to the game won its bidding: its win notice reached the server, price filled.
        assertEquals("100", price(notice("/ad/win_notice?")));
        // The countdown starts at 5 with the accelerate tip shown; after the reward the countdown
        // reads 0 and the tip is gone.
        assertEquals("5", ad.countdownView.getText().toString());
        View tip = ad.findViewById(R.id.tapad_accelerate_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // pumpUntil advances fake time, so the countdown runs out without real waiting.
        pumpUntil(() -> ad.rewarded);
        pumpUntil(() -> tip.getVisibility() == View.GONE);
        assertEquals("0", ad.countdownView.getText().toString());
        // The engine is answered only on close, which is why await follows the click.
        ad.closeView.performClick();
        assertTrue(ad.isFinishing());
        JSONObject result = await("reward-1");
        assertTrue(result.getBoolean("success"));
        assertTrue(result.getBoolean("rewarded"));
        assertEquals("dirichlet", result.getString("platform"));
        // TapAD's start collected the device settings, and the ad request carried them.
        assertTrue(AdServer.lastBid.getJSONObject("device").has("device_nick_name"));
    }

    @Test
    public void closeEarlyNoFillAndBusyAnswerWithoutRewardThenNextIsAccepted() throws Exception {
        // skip-1 is still on screen when busy-1 asks, so the second request is refused with
        // AD_BUSY and the first keeps waiting.
        Stub_Standard_Portrait_Activity ad = showAd("skip-1");
        showRewardAd("{}", "busy-1");
        assertEquals("AD_BUSY", await("busy-1").getString("code"));
        // Closing before the countdown ends still answers success, but with rewarded false.
        ad.closeView.performClick();
        JSONObject skipped = await("skip-1");
        assertTrue(skipped.getBoolean("success"));
        assertFalse(skipped.getBoolean("rewarded"));

        // An empty bid array for the space is a no-fill, which the engine gets as AD_LOAD_FAILED
        // with success false.
        AdServer.putBidAds(SPACE, new JSONArray());
        // showAd is not used here, so the load throttle is passed by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        showRewardAd("{}", "nofill-1");
        JSONObject noFill = await("nofill-1");
        assertFalse(noFill.getBoolean("success"));
        assertEquals("AD_LOAD_FAILED", noFill.getString("code"));

        // Null restores the default bid, so the next request fills again.
        AdServer.putBidAds(SPACE, null);
        // A reused callback id gets an ad and an answer again.
        showAd("skip-1").closeView.performClick();
        // skip-1 now has two answers, the first close and this one; the second must also be
        // unrewarded.
        pumpUntil(() -> {
            try {
                return results("skip-1").size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(results("skip-1").get(1).getBoolean("rewarded"));
    }

    /**
     * One entry of a space's ad code list. Per the test below, bidding_type 1 is RTB and 0 is
     * WATERFALL, and priority orders the WATERFALL codes.
     */
    private static JSONObject tapCode(long space, int biddingType, int priority) throws Exception {
        return new JSONObject().put("network_type", 3).put("network_space_id", String.valueOf(space))
                .put("bidding_type", biddingType).put("priority", priority);
    }

    /**
     * One bid at the given price, with material, an incentive_time of 5, and an expiry an hour
     * from now in seconds.
     */
    private static JSONArray bidAd(int price) throws Exception {
        return new JSONArray().put(new JSONObject().put("bid_price", price)
                .put("expire_time", System.currentTimeMillis() / 1000L + 3600L).put("incentive_time", 5)
                .put("material", new JSONObject().put("material_type", 1).put("template_type", 0)));
    }

    @Test
    public void rtbCodesBidTogetherTheHighestPriceWinsAndWaterfallKeepsItsOrder() throws Exception {
        // RTB: 2000011 at 100 and 2000012 at 300; WATERFALL: 2000014 after 2000013 by priority.
        AdServer.putAdCodes(SPACE, new JSONArray().put(tapCode(2000011L, 1, 1)).put(tapCode(2000012L, 1, 2))
                .put(tapCode(2000014L, 0, 4)).put(tapCode(2000013L, 0, 3)));
        // Bids are stored per network space id, so each RTB code gets its own price.
        AdServer.putBidAds(2000011L, bidAd(100));
        AdServer.putBidAds(2000012L, bidAd(300));
        // The space as the server now has it (init may have learnt it before).
        DirichletConfigManager manager = DirichletConfigManager.getInstance();
        // Waits until init has learnt SPACE, then drops both cached entries so the next load
        // fetches the code list just stored on the server.
        pumpUntil(() -> manager.spaceAdCodeMap.get(SPACE) != null);
        manager.spaceConfigMap.remove(SPACE);
        manager.spaceAdCodeMap.remove(SPACE);
        AdServer.NOTICES.clear();

        // The ad is closed at once; only the bidding notices matter here.
        showAd("rtb-1").closeView.performClick();
        String win = notice("/ad/win_notice?");
        // 2000012 bid 300 and wins; its win notice names the runner-up's 100 as the highest loss
        // price.
        assertTrue(win, win.contains("track_id=track-2000012-") && win.contains("highest_loss_price=100"));
        assertEquals("300", price(win));
        String loss = notice("/ad/loss_notice?");
        // The loser 2000011 gets a loss notice carrying the winning 300.
        assertTrue(loss, loss.contains("space_id=2000011") && loss.contains("highest_loss_price=300")
                && loss.contains("lose_reason=1") && loss.contains("adn_id=3"));
        await("rtb-1");

        // No RTB code fills: the WATERFALL codes go by priority.
        AdServer.putBidAds(2000011L, new JSONArray());
        // With both RTB codes empty, the choice falls to WATERFALL.
        AdServer.putBidAds(2000012L, new JSONArray());
        AdServer.NOTICES.clear();
        showAd("waterfall-1").closeView.performClick();
        // 2000013 wins because its priority 3 is lower than 2000014's 4, although it was listed
        // after 2000014.
        assertTrue(notice("/ad/win_notice?").contains("track_id=track-2000013-"));
        await("waterfall-1");
        // Null clears these spaces so later tests do not inherit the bids.
        AdServer.putBidAds(2000011L, null);
        AdServer.putBidAds(2000012L, null);
    }

    @Test
    public void tapsOnNotificationBarAndButtonReachTheAdsClickHandling() throws Exception {
        // Each tap must log exactly one user_click under EventTracker.TAG with its click area. A
        // count of 1 per area shows each tap was handled once and not twice.
        Stub_Standard_Portrait_Activity ad = showAd("click-1");
        ad.notification.performClick();
        ad.views.buttonText.performClick();
        int notification = 0;
        int button = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventTracker.TAG)) {
            if (item.msg.startsWith("user_click") && item.msg.contains("click_area=notification")) notification++;
            if (item.msg.startsWith("user_click") && item.msg.contains("click_area=button")) button++;
        }
        assertEquals(1, notification);
        assertEquals(1, button);
        ad.closeView.performClick();
        await("click-1");
    }

    @Test
    public void aRewardForAnAdTheServerDidNotBidIsRefused() throws Exception {
        Stub_Standard_Portrait_Activity ad = showAd("forged-1");
        // Changing the track id after the ad was served makes the reward check ask about a track
        // the server never issued.
        ad.adInfo.trackId = "track-" + SPACE + "-forged";
        // Waits until the reward was requested and RewardVerifier's HTTP client has nothing in
        // flight. The idle that follows delivers the verifier's answer to the screen before the
        // close.
        pumpUntil(() -> ad.rewardState.rewardRequested && RewardVerifier.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ad.closeView.performClick();
        JSONObject result = await("forged-1");
        assertTrue(result.getBoolean("success"));
        // A refused reward still answers success, but with rewarded false.
        assertFalse(result.getBoolean("rewarded"));
    }

    @Test
    public void downloadAdsButtonShowsTheDownloadThenWhatItsPresenterReports() throws Exception {
        String pkg = "com.example.rewarded";
        // This bid carries app_info with an apk_url on the stub server, so the button drives a
        // download of that package.
        AdServer.putBidAds(SPACE, new JSONArray().put(new JSONObject().put("bid_price", 100).put("incentive_time", 5)
                .put("material", new JSONObject().put("material_type", 1))
                .put("btn_interaction", new JSONObject().put("interaction_type", 1))
                .put("app_info", new JSONObject().put("package_name", pkg).put("app_name", "Rewarded")
                        .put("apk_url", AdServer.start() + "/apk?name=reward.apk"))));
        Stub_Standard_Portrait_Activity ad = showAd("download-1");
        TextView button = ad.views.buttonText;
        // No APK on the server yet: the download fails (404).
        button.performClick();
        // No APK is stored yet, so the download fails and the button changes to its retry text.
        pumpUntil(() -> "重试".equals(button.getText().toString()));
        // A 1 MiB body gives the download enough bytes to report percentages.
        AdServer.putApk("reward.apk", new byte[1024 * 1024]);
        button.performClick();
        // Progress shows as a bare percentage such as "42%", then the button changes to its
        // install text.
        pumpUntil(() -> button.getText().toString().matches("\\d+%"));
        pumpUntil(() -> "安装".equals(button.getText().toString()));
        // The package-added receiver is registered with this test's application.
        DeepLinkTracker.getInstance().receiverRegistered.set(false);
        button.performClick();
        // The install tap starts an activity from the ad screen.
        pumpUntil(() -> shadowOf(ad).getNextStartedActivity() != null);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package and broadcasting ACTION_PACKAGE_ADDED stands in for a finished
        // install. The receiver the tracker registered should then switch the button to its open
        // text.
        shadowOf(ad.getPackageManager()).installPackage(info);
        ad.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        pumpUntil(() -> "打开".equals(button.getText().toString()));
        ad.closeView.performClick();
        await("download-1");
    }

    /**
     * Depth-first search of the view tree; returns the first FallbackCountdownView found, or null
     * if there is none.
     */
    private static FallbackCountdownView overlay(View view) {
        if (view instanceof FallbackCountdownView) return (FallbackCountdownView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FallbackCountdownView found = overlay(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void leavingTheAdForAnotherScreenCountsDownThereAndATapConfirmsTheReward() throws Exception {
        // Keeps the controller so the test can drive the ad screen's lifecycle.
        ActivityController<Stub_Standard_Portrait_Activity> ad = showAdScreen("fallback-1");
        // The ad screen goes to the background and another screen comes up, as when the user
        // leaves the ad.
        ad.pause().stop();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FallbackCountdownView[] view = new FallbackCountdownView[1];
        // The countdown overlay is expected inside the other screen's decor view.
        pumpUntil(() -> (view[0] = overlay(other.getWindow().getDecorView())) != null);
        // A tap before the countdown ends gives no answer yet.
        view[0].performClick();
        assertEquals(null, result("fallback-1"));
        // Six fake seconds pass the countdown, after which the overlay's button is expanded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(view[0].button.expanded);
        // The confirming tap answers rewarded, while the ad screen's own flag stays false, so the
        // reward came through the overlay.
        view[0].performClick();
        JSONObject result = await("fallback-1");
        assertTrue(result.getBoolean("rewarded"));
        assertFalse(ad.get().rewarded);
    }
}
