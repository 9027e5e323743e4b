/*
 * Runs SdkBridge actions against a Robolectric game screen and checks the replies the engine gets.
 * It covers init gated on the privacy answer, login through a confirm dialog with a cached later
 * answer, and the compliance check through its dialogs. It also covers build switches read through
 * Game.Flavour, direct actions reaching Bugly, sharing to TapTap, and the review, privacy,
 * clipboard and error actions. Game.reset runs before each test and endComplianceCheck after it,
 * because the SDK keeps its state in statics and singletons.
 */
package com.TapTap;

import static com.TapTap.Game.answer;
import static com.TapTap.Game.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cocos.game.AppActivity;
import com.cocos.game.PrivacyActivity;
import com.cocos.game.R;
import com.taptap.sdk.compliance.internal.TapComplianceInternal;
import com.tencent.bugly.crashreport.CrashReport;
import com.windmill.sdk.WindMillAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    @Before
    public void freshApp() throws Exception {
        Game.reset();
    }

    @Test
    public void initIsRefusedBeforePrivacyThenStartsTapTapAndTheRewardProvider() throws Exception {
        Game.start(AppActivity.class, false);
        JSONObject refused = call("init", null, "i1");
        assertFalse(refused.getBoolean("success"));
        assertEquals("请先同意个人信息保护指引", refused.getString("errMsg"));
        assertFalse(WindMillAd.sharedAds().isInit());

        // No reset runs between the two starts, so the refused init left nothing behind that
        // blocks this one.
        Game.start(AppActivity.class, true);
        JSONObject started = call("init", null, "i2");
        assertTrue(started.getBoolean("success"));
        assertEquals("CN", started.getString("region"));
        assertEquals("PORTRAIT", started.getString("screenOrientation"));
        // TapTapSdk.init copies clientId into TapComplianceInternal, so this shows the bridge's
        // init reached it.
        assertEquals("YOUR_TAPTAP_CLIENT_ID", TapComplianceInternal.INSTANCE.getClientId());
        assertTrue(WindMillAd.sharedAds().isInit());
    }

    @Test
    public void loginAnswersCancelThenSignsInThenAnswersTheCachedAccount() throws Exception {
        Game.start(AppActivity.class, true);
        SdkBridge.call("login", "", "l1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // login first asks through an AlertDialog; the negative button answers l1 with the cancel
        // message.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("TapTap login canceled", answer("l1").getString("errMsg"));

        SdkBridge.call("login", "", "l2");
        // The positive button signs in, and the answer carries the token fields plus openId and
        // unionId, each non-empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject signedIn = answer("l2");
        assertTrue(signedIn.getBoolean("success"));
        for (String key : new String[]{"kid", "mac_key", "token_type", "mac_algorithm", "openId", "unionId"}) {
            assertFalse(key, signedIn.getString(key).isEmpty());
        }

        // Kept so the third login can be shown to open no dialog: that reply reuses the signed-in
        // kid and mac_key.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject cached = call("login", null, "l3");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(signedIn.getString("kid"), cached.getString("kid"));
        assertEquals(signedIn.getString("mac_key"), cached.getString("mac_key"));
    }

    @Test
    public void loginAndReviewFailWhileTheSdkCannotStart() throws Exception {
        // Privacy is not agreed here. Where it is, login and review work in these tests without
        // any init call, so the privacy answer is what leaves them unavailable.
        Game.start(AppActivity.class, false);
        assertEquals("TapTap SDK is not initialized", call("login", null, "l1").getString("errMsg"));
        assertEquals("TapTap review is not initialized", call("review", null, "r1").getString("errMsg"));
    }

    /** Ends any compliance check a test left running (its state lives in the SDK's singletons). */
    @After
    public void endComplianceCheck() {
        TapComplianceInternal.INSTANCE.switchAccount();
        // Runs whatever switchAccount posted to the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(AppActivity game, String tag) {
        // Idling lets a pending fragment transaction add the dialog. If the tag isn't found, the
        // cast yields null and getView throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the framework fragment manager, since TapAuthorizationDialog is an
        // android.app.DialogFragment.
        return ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void verifyComplianceAnswers500ForAnAdultVerifiedByRealName() throws Exception {
        AppActivity game = Game.start(AppActivity.class, true);
        assertTrue(call("init", null, "i1").getBoolean("success"));
        // The reply comes only after the dialogs are worked through, so the call and the answer
        // are read separately.
        SdkBridge.call("verifyCompliance", "{\"userIdentifier\":\"adult-7\"}", "c1");
        // The cancel button reports "cancel", and the compliance flow answers it by opening
        // RealNameVerifyDialog for manual entry.
        dialog(game, "TapAuthorizationDialog").findViewById(R.id.tap_auth_cancel).performClick();
        View realName = dialog(game, "RealNameVerifyDialog");
        ((EditText) realName.findViewById(R.id.tap_real_name_name)).setText("张三");
        ((EditText) realName.findViewById(R.id.tap_real_name_id_card)).setText("110101199003071233");
        // No run() is needed: answer idles the looper, which is enough for the submission to
        // finish and the reply to be logged.
        realName.findViewById(R.id.tap_real_name_submit).performClick();
        JSONObject passed = answer("c1");
        assertTrue(passed.getBoolean("success"));
        assertEquals(500, passed.getInt("code"));
        assertEquals("18", passed.getString("ageRange"));
        assertEquals("adult-7", passed.getString("userIdentifier"));
    }

    @Test
    public void verifyComplianceRefusesAMissingUserAndASecondRequest() throws Exception {
        Game.start(AppActivity.class, true);
        // An empty object lacks userIdentifier and is refused at once. This refusal doesn't count
        // as a check in progress, so c2 can start.
        assertEquals("TapTap 合规认证缺少用户标识", call("verifyCompliance", new JSONObject(), "c1").getString("errMsg"));
        // c2 is left running; while it runs, a request even for another user is refused, and
        // endComplianceCheck ends it after the test.
        SdkBridge.call("verifyCompliance", "{\"userIdentifier\":\"u1\"}", "c2");
        assertEquals("TapTap 合规认证请求进行中",
                call("verifyCompliance", new JSONObject().put("userIdentifier", "u2"), "c3").getString("errMsg"));
    }

    @Test
    public void complianceDisabledInTheBuildAnswers500WithoutTheCheck() throws Exception {
        // This value is read only through com.TapTap.BuildConfig, hence Game.Flavour. With the
        // check off there is no init call and no dialog, and the same code 500 that a passed check
        // gives comes back at once.
        BuildConfig.TAP_COMPLIANCE_ENABLED = false;
        Game.start(Game.Flavour.class, true);
        JSONObject passed = call("verifyCompliance", new JSONObject().put("userIdentifier", "u1"), "c1");
        assertTrue(passed.getBoolean("success"));
        assertEquals(500, passed.getInt("code"));
        assertEquals("u1", passed.getString("userIdentifier"));
    }

    @Test
    public void directActionsReachBuglyAndUnsupportedActionsAnswerAsWritten() throws Exception {
        // The game screen starts Bugly; the build is a debug one, so Bugly logs each report.
        Game.start(AppActivity.class, true);

        // These three actions return their JSON from SdkBridge.call itself; the callback id is
        // empty and no engine reply is read.
        assertTrue(new JSONObject(SdkBridge.call("track", "{}", "")).getBoolean("success"));
        assertTrue(new JSONObject(SdkBridge.call("setRoleInfo", "{}", "")).getBoolean("success"));
        assertTrue(new JSONObject(SdkBridge.call("setUserId", "{\"userId\":\"player-7\"}", "")).getBoolean("success"));
        assertEquals("player-7", CrashReport.getUserId());
        SdkBridge.call("reportCaughtError", "{\"tag\":\"net\",\"message\":\"timeout\",\"stack\":\"at a.b\"}", "");
        // The report reaches the CrashReport log asynchronously, so the test waits in real time,
        // polling every 20 ms for up to 10 seconds. It then asserts once more so that a timeout
        // fails.
        long deadline = System.currentTimeMillis() + 10000;
        // Tag net and message timeout are expected as a Throwable reading [net] timeout, followed
        // on a new line by the given stack line.
        while (!reported("java.lang.Throwable: [net] timeout\nat a.b") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(reported("java.lang.Throwable: [net] timeout\nat a.b"));

        assertEquals("unknown action: fly", call("fly", null, "u1").getString("errMsg"));
        assertEquals("missing action", call(null, null, "u2").getString("errMsg"));
        assertEquals("TapTap native bridge has no interstitial ad implementation", call("showInterstitialAd", null, "u3").getString("errMsg"));
        assertEquals("TapTap native bridge has no banner ad implementation", call("hideBannerAd", null, "u4").getString("errMsg"));
        assertEquals("TapTap native bridge has no pay implementation", call("pay", null, "u5").getString("errMsg"));
    }

    private static boolean reported(String stack) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            if (item.msg.contains(stack)) {
                return true;
            }
        }
        return false;
    }

    private static void installTapTap(boolean takesShares) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.taptap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        if (takesShares) {
            ComponentName share = new ComponentName("com.taptap", "com.taptap.ShareActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    @Test
    public void shareHandsTextAndImagesToTapTapThroughTheFileProvider() throws Exception {
        AppActivity game = Game.start(AppActivity.class, true);
        installTapTap(true);
        File plain = new File(game.getFilesDir(), "shot.png");
        File viaUri = new File(game.getCacheDir(), "shot2.png");
        // Empty files are enough: share checks that each local image exists, as the missing-image
        // test shows.
        assertTrue(plain.createNewFile() && viaUri.createNewFile());
        JSONObject data = new JSONObject().put("title", "T").put("content", "C").put("hashtagIds", "1,2")
                .put("groupLabelId", "g").put("failUrl", "https://example.com/f")
                .put("imagePath", plain.getPath())
                .put("imagePaths", new JSONArray().put("file://" + viaUri.getPath()).put("content://media/external/images/9"));
        JSONObject shared = call("share", data, "s1");
        // The reply is the assertion message, so a failure shows the bridge's errMsg.
        assertTrue(shared.toString(), shared.getBoolean("success"));
        assertEquals(0, shared.getInt("code"));

        // Read from the game screen's shadow, since share starts the intent from the activity;
        // review below reads the application's shadow.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.taptap", sent.getPackage());
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("C", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1,2", sent.getStringExtra("hashtag_ids"));
        assertEquals("g", sent.getStringExtra("group_label_id"));
        assertEquals("https://example.com/f", sent.getStringExtra("fail_url"));
        ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, images.size());
        // Both local files become FileProvider URIs, while the content URI passes through
        // unchanged and comes last.
        assertEquals("com.cocos.game.fileprovider", images.get(0).getAuthority());
        assertEquals("com.cocos.game.fileprovider", images.get(1).getAuthority());
        assertEquals("content://media/external/images/9", images.get(2).toString());
    }

    @Test
    public void shareFailsForAMissingImageAndWithoutTapTap() throws Exception {
        AppActivity game = Game.start(AppActivity.class, true);
        // With TapTap absent, even a request with only a title fails.
        assertEquals("TapTap 未安装", call("share", new JSONObject().put("title", "T"), "s1").getString("errMsg"));
        installTapTap(true);
        String missing = new File(game.getFilesDir(), "gone.png").getPath();
        // With TapTap installed, a path to a file that was never created fails, and the errMsg
        // repeats the path as given.
        assertEquals("share image file not found: " + missing,
                call("share", new JSONObject().put("imagePath", missing), "s2").getString("errMsg"));
    }

    @Test
    public void reviewOpensTheStorePagePrivacyOpensAndClipboardReadsTheFirstClip() throws Exception {
        AppActivity game = Game.start(AppActivity.class, true);
        assertTrue(call("review", null, "r1").getBoolean("success"));
        // The store page is recorded on the application rather than the game screen, so it is read
        // from the application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cocos.game", store.getDataString());

        assertTrue(call("openPrivacy", null, "p1").getBoolean("success"));
        assertEquals(PrivacyActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard answers with empty text, not an error.
        assertEquals("", call("readClipboardText", null, "k1").getString("text"));
        ClipData clip = ClipData.newPlainText("code", "INVITE-42");
        // The second item makes sure only the first item of the primary clip is read.
        clip.addItem(new ClipData.Item("second"));
        clipboard.setPrimaryClip(clip);
        assertEquals("INVITE-42", call("readClipboardText", null, "k2").getString("text"));
    }

    @Test
    public void reportErrorDeliversTagMessageAndStackUnderNumberedIds() throws Exception {
        Game.start(AppActivity.class, true);
        // Reports reach the engine under callback ids made of __native_error__ plus a count that
        // starts at 1 in each test, so these two get 1 and 2.
        SdkBridge.reportError("loader", new IllegalStateException("boom"));
        SdkBridge.reportError("loader", new IllegalStateException());
        JSONObject first = answer("__native_error__1");
        assertEquals("loader", first.getString("tag"));
        assertEquals("boom", first.getString("message"));
        assertTrue(first.getString("stack").startsWith("java.lang.IllegalStateException: boom"));
        // An exception without a message is reported with the string null as its message.
        assertEquals("null", answer("__native_error__2").getString("message"));
    }
}
