/*
 * Drives the compliance SDK end to end under Robolectric against the ComplianceServer singleton.
 * Each test calls startup or an account method, taps the dialogs the SDK adds to the test
 * Activity, and asserts the exact sequence of result codes the registered callback received. setUp
 * resets the shared server and registers the callback. tearDown unregisters it and switches
 * account, so no bound user carries into the next test. Tasks posted to the main looper run only
 * when idle is called, so every step that shows a dialog or delivers a code must be followed by
 * idle before anything is checked.
 */
package com.taptap.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.game.R;
import com.taptap.sdk.compliance.api.ComplianceServer;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.compliance.internal.TapComplianceInternal;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapTapComplianceTest {

    private static final String ADULT_ID = "110101199003071233";
    private static final String MINOR_ID = "11010120150307123X"; // born 2015: age range 8
    private static final String BAD_ID = "110101199003071234"; // wrong check digit

    /**
     * Every code and extra map the callback gets, in arrival order; JUnit builds a new instance
     * for each test method, so each test starts with empty lists.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Map<String, ?>> extras = new ArrayList<>();
    private final TapTapComplianceCallback callback = new TapTapComplianceCallback() {
        @Override
        public void onComplianceResult(int code, Map extra) {
            codes.add(code);
            extras.add(extra);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What TapTapSdk.init hands over from the SDK options.
        TapComplianceInternal.INSTANCE.setClientId("client");
        // The server is a singleton shared by all tests, so its records and rules are reset here.
        // Manual verification is on, minors get 3600 seconds of play a day, and the play hours run
        // from 0 to 24, which keeps a minor inside the hours unless a test narrows them.
        ComplianceServer server = ComplianceServer.INSTANCE;
        server.getRecords().clear();
        server.setManualAuthEnable(true);
        server.setMinorDailySeconds(3600);
        server.setMinorPlayStartHour(0);
        server.setMinorPlayEndHour(24);
        TapTapCompliance.registerComplianceCallback(callback);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps the 1001 that switchAccount sends out of the lists.
        // switchAccount then drops the bound user from the TapComplianceInternal singleton, so the
        // next test starts unbound.
        TapComplianceInternal.INSTANCE.unregisterComplianceCallback(callback);
        TapComplianceInternal.INSTANCE.switchAccount();
        idle();
    }

    /**
     * Runs every task queued on the main looper, including fragment transactions and posted
     * callbacks; without it, dialogs are not added and codes are not delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending fragment transactions are committed. Gives null both when no fragment
     * has the tag and when the fragment with it is no longer added, so a dismissed dialog reads as
     * absent.
     */
    private DialogFragment dialog(String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    /**
     * Fails the test if the dialog is not showing, and idles after the click so the work it starts
     * (the next dialog, the server answer, the callback) is done before the caller checks.
     */
    private void click(String tag, int id) {
        DialogFragment fragment = dialog(tag);
        assertNotNull(tag + " not shown", fragment);
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /** Declines TapTap authorization and types the identity into the real-name dialog. */
    private void verifyManually(String name, String idCard) {
        // Cancel leads to the real-name dialog only while the server allows manual verification;
        // with it off, cancel ends startup with 9002 instead.
        click("TapAuthorizationDialog", R.id.tap_auth_cancel);
        View real = dialog("RealNameVerifyDialog").getView();
        ((EditText) real.findViewById(R.id.tap_real_name_name)).setText(name);
        ((EditText) real.findViewById(R.id.tap_real_name_id_card)).setText(idCard);
        click("RealNameVerifyDialog", R.id.tap_real_name_submit);
    }

    /**
     * Expects the authorization dialog, so it suits only a user with no cached token and no server
     * record.
     */
    private void startupVerified(String user, String idCard) {
        TapTapCompliance.startup(activity, user);
        idle();
        verifyManually("张三", idCard);
    }

    // A new adult goes through the real-name dialog and gets 500; the next startup uses the
    // cached token and answers again.
    @Test
    public void adultStartupPassesAfterRealName() {
        startupVerified("adult-1", ADULT_ID);
        assertEquals(Arrays.asList(500), codes);
        assertEquals(18, TapTapCompliance.getAgeRange());

        TapTapCompliance.startup(activity, "adult-1");
        idle();
        assertNull(dialog("TapAuthorizationDialog"));
        assertEquals(Arrays.asList(500, 500), codes);
    }

    // A cancel gives 9002, an invalid client gives 1200 with its message; each startup ends in
    // one code and the next one is not refused. A wrong ID card goes back to the authorization dialog.
    @Test
    public void cancelServerFailureAndWrongId() {
        // With manual verification off, cancelling the authorization dialog ends startup at once
        // with 9002.
        ComplianceServer.INSTANCE.setManualAuthEnable(false);
        TapTapCompliance.startup(activity, "user-2");
        idle();
        click("TapAuthorizationDialog", R.id.tap_auth_cancel);
        assertEquals(Arrays.asList(9002), codes);

        // An empty client id makes the server answer invalid client. That reaches the callback as
        // 1200 with the server's text under error_message, and extras index 1 is this second
        // callback.
        TapComplianceInternal.INSTANCE.setClientId("");
        TapTapCompliance.startup(activity, "user-2");
        idle();
        assertEquals(Arrays.asList(9002, 1200), codes);
        assertEquals("invalid client", extras.get(1).get("error_message"));

        TapComplianceInternal.INSTANCE.setClientId("client");
        ComplianceServer.INSTANCE.setManualAuthEnable(true);
        TapTapCompliance.startup(activity, "user-2");
        idle();
        // BAD_ID differs from ADULT_ID only in its last digit and is refused. No code is sent, no
        // record is made and the authorization dialog comes back.
        verifyManually("张三", BAD_ID);
        assertEquals(Arrays.asList(9002, 1200), codes);
        assertNotNull(dialog("TapAuthorizationDialog"));
        assertTrue(ComplianceServer.INSTANCE.getRecords().isEmpty());
    }

    // A minor with time left inside the play hours gets 500 once the play log has taken the
    // session; with the day's time used up 1030, outside the play hours 1050, each with a reminder.
    @Test
    public void minorGetsPlayRuleCodesWithReminder() {
        startupVerified("minor-3", MINOR_ID);
        assertEquals(Arrays.asList(500), codes);
        assertEquals(8, TapTapCompliance.getAgeRange());

        // The minor's only server record; its played map holds seconds of play per day.
        ComplianceServer.Record record = ComplianceServer.INSTANCE.getRecords().get(0);
        // 3600 seconds today equals the 3600-second daily allowance from setUp, so no time is left
        // and startup answers 1030.
        record.getPlayed().put(LocalDate.now(), 3600L);
        TapTapCompliance.startup(activity, "minor-3");
        idle();
        assertEquals(Arrays.asList(500, 1030), codes);
        TextView title = dialog("HealthReminderDialog").getView().findViewById(R.id.tap_reminder_title);
        assertEquals("今日游戏时间已用完", title.getText().toString());
        click("HealthReminderDialog", R.id.tap_reminder_positive);

        record.getPlayed().clear();
        // A start hour and an end hour of 0 leave no allowed hour. Even with played time cleared,
        // the minor is outside the hours and gets 1050.
        ComplianceServer.INSTANCE.setMinorPlayEndHour(0);
        TapTapCompliance.startup(activity, "minor-3");
        idle();
        assertEquals(Arrays.asList(500, 1030, 1050), codes);
        title = dialog("HealthReminderDialog").getView().findViewById(R.id.tap_reminder_title);
        assertEquals("当前时段无法游戏", title.getText().toString());
    }

    // The age range of the bound user; switch account sends 1001 and keeps the cached token,
    // unbind sends 1000 and drops it; the server still knows the player, so startup passes again.
    @Test
    public void ageRangeSwitchAccountAndUnbind() {
        startupVerified("adult-4", ADULT_ID);
        assertEquals(18, TapTapCompliance.getAgeRange());

        // switchAccount keeps the cached token, so the next startup passes with 500 without any
        // dialog.
        TapComplianceInternal.INSTANCE.switchAccount();
        idle();
        assertEquals(Arrays.asList(500, 1001), codes);
        assertEquals(-1, TapTapCompliance.getAgeRange());
        TapTapCompliance.startup(activity, "adult-4");
        idle();
        assertEquals(Arrays.asList(500, 1001, 500), codes);

        // unbindUser drops the token, yet the server record for adult-4 survives, so startup still
        // ends in 500 with no authorization dialog.
        TapComplianceInternal.INSTANCE.unbindUser();
        idle();
        assertEquals(Arrays.asList(500, 1001, 500, 1000), codes);
        assertEquals(-1, TapTapCompliance.getAgeRange());
        TapTapCompliance.startup(activity, "adult-4");
        idle();
        assertNull(dialog("TapAuthorizationDialog"));
        assertEquals(Arrays.asList(500, 1001, 500, 1000, 500), codes);
    }

    // A cached token the server no longer knows (a server restart): the anti-addiction config fails,
    // 1000 is sent, and the next startup is answered instead of being refused.
    @Test
    public void unknownCachedTokenSendsExitAndStartupRunsAgain() {
        startupVerified("adult-5", ADULT_ID);
        // Clearing the records leaves the cached token unknown to the server. Startup then reports
        // 1000 instead of 500, and the following startup begins again at the authorization dialog.
        ComplianceServer.INSTANCE.getRecords().clear();
        TapTapCompliance.startup(activity, "adult-5");
        idle();
        assertEquals(Arrays.asList(500, 1000), codes);

        TapTapCompliance.startup(activity, "adult-5");
        idle();
        assertNotNull(dialog("TapAuthorizationDialog"));
    }

    // Payment limits for a minor of range 8 (50 yuan a payment) and the submitted total.
    @Test
    public void checkAndSubmitPaymentForBoundMinor() {
        startupVerified("minor-6", MINOR_ID);
        List<Object> answers = new ArrayList<>();
        TapTapCallback<CheckPaymentResult> check = new TapTapCallback<CheckPaymentResult>() {
            @Override
            public void onSuccess(CheckPaymentResult result) {
                answers.add(result.getStatus());
            }

            @Override
            public void onFail(TapTapException exception) {
                answers.add(exception);
            }
        };
        // The three calls wait until idle, so answers arrive in call order. 6000 is over the
        // per-payment limit for range 8 and gets false, and 3000 is within it and gets true. The
        // submit answers with the month's total of 3000, since checks add nothing to it.
        TapComplianceInternal.INSTANCE.checkPayment(activity, 6000, check);
        TapComplianceInternal.INSTANCE.checkPayment(activity, 3000, check);
        TapComplianceInternal.INSTANCE.submitPayment(3000, new TapTapCallback<kotlinx.serialization.json.JsonElement>() {
            @Override
            public void onSuccess(kotlinx.serialization.json.JsonElement result) {
                answers.add(result.toString());
            }

            @Override
            public void onFail(TapTapException exception) {
                answers.add(exception);
            }
        });
        idle();
        assertEquals(Arrays.asList(false, true, "{\"month_amount\":3000}"), answers);
    }
}
