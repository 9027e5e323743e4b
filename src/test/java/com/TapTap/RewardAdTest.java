/*
 * Exercises the reward ad from the engine's side: showRewardAd goes in through SdkBridge, the ad
 * shows as a dialog, and the reply carries success, rewarded, platform and errMsg. Game.run moves
 * simulated time so the ad SDK's start-up, loading and watch time pass. networkOff makes start-up
 * or loading fail. Each test starts from Game.reset.
 */
package com.TapTap;

import static com.TapTap.Game.answer;
import static com.TapTap.Game.answers;
import static com.TapTap.Game.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cocos.game.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.reward.RewardAdRouter;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Before
    public void freshApp() throws Exception {
        Game.reset();
    }

    private static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the ad SDK reports network unavailable, as the failure
        // tests assert.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void tobidRoundInitLoadShowRewardCloseAnswersRewarded() throws Exception {
        Game.start(AppActivity.class, true);
        assertTrue(call("init", null, "i1").getBoolean("success"));
        Game.run(2);
        SdkBridge.call("showRewardAd", "{\"scene\":\"revive\"}", "a1");
        Game.run(1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // A second show while the first ad is up is refused at once, and a1 stays unanswered until
        // its ad closes.
        JSONObject busy = call("showRewardAd", null, "a2");
        assertEquals("ToBid reward ad is already showing", busy.getString("errMsg"));
        assertTrue(answers("a1").isEmpty());

        // Closing after these 16 seconds counts as watched; the early-close test closes after 3
        // seconds and gets no reward.
        Game.run(16);
        ad.findViewById(android.R.id.closeButton).performClick();
        JSONObject done = answer("a1");
        assertTrue(done.getBoolean("success"));
        assertTrue(done.getBoolean("rewarded"));
        assertEquals("tobid", done.getString("platform"));
        assertFalse(done.has("errMsg"));
    }

    @Test
    public void tobidAnswersAnAdClosedEarlyWithoutReward() throws Exception {
        Game.start(AppActivity.class, true);
        // There is no init call first: showRewardAd alone still brings the ad up within three
        // seconds.
        SdkBridge.call("showRewardAd", null, "a1");
        Game.run(3);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        JSONObject done = answer("a1");
        // Closing early is still a success; only rewarded false and the errMsg say that no reward
        // was earned.
        assertTrue(done.getBoolean("success"));
        assertFalse(done.getBoolean("rewarded"));
        assertEquals("ToBid reward ad closed before reward", done.getString("errMsg"));
    }

    @Test
    public void tobidInitBeforeTheGameScreenIsBoundLeavesTheShowToInit() throws Exception {
        // RewardAdRouter.init runs before any screen exists, and the show after start must still
        // display the ad.
        RewardAdRouter.init();
        Game.run(1);
        Game.start(AppActivity.class, true);
        SdkBridge.call("showRewardAd", null, "a1");
        Game.run(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tobidAnswersAnInitFailure() throws Exception {
        // The network is off before the screen starts, so the ad SDK's start-up fails and that
        // failure answers the waiting show.
        networkOff();
        Game.start(AppActivity.class, true);
        SdkBridge.call("showRewardAd", null, "a1");
        Game.run(1);
        JSONObject failed = answer("a1");
        assertFalse(failed.getBoolean("success"));
        assertEquals("network unavailable", failed.getString("errMsg"));
    }

    @Test
    public void tobidAnswersALoadFailure() throws Exception {
        Game.start(AppActivity.class, true);
        SdkBridge.call("showRewardAd", null, "a1");
        // run(0) runs only what is already due without moving the clock; the network goes off
        // after that.
        Game.run(0);
        networkOff();
        Game.run(2);
        JSONObject failed = answer("a1");
        assertFalse(failed.getBoolean("success"));
        // contains accepts a load error that has more text around network unavailable.
        assertTrue(failed.getString("errMsg"), failed.getString("errMsg").contains("network unavailable"));
    }

    @Test
    public void providerNoneAnswersDisabled() throws Exception {
        // Game.Flavour is needed for this value to take effect, and the next test's reset puts
        // tobid back.
        BuildConfig.AD_SDK_PROVIDER = "none";
        Game.start(Game.Flavour.class, true);
        JSONObject none = call("showRewardAd", null, "a1");
        assertFalse(none.getBoolean("success"));
        assertFalse(none.getBoolean("rewarded"));
        assertEquals("none", none.getString("platform"));
        assertEquals("Android reward ad provider is disabled", none.getString("errMsg"));
    }
}
