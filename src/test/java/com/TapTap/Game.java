/*
 * Drives the game screen for tests. reset clears the static state of the listed classes and
 * restores BuildConfig, and start stores the privacy answer and brings up a screen. run moves the
 * paused main looper's clock, and answers reads the engine's replies back from the CocosJS log.
 * Tests call reset first and start before any bridge call.
 */
package com.TapTap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cocos.game.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game screen as the engine drives it: SdkBridge.call in, the JS the engine receives out. */
final class Game {

    /** A game screen of a build whose BuildConfig is com.TapTap.BuildConfig. */
    public static class Flavour extends AppActivity {
        @Override
        public String getPackageName() {
            return "com.TapTap";
        }
    }

    private Game() {
    }

    /** The bridge, the reward ad and the SDK keep their state in statics: each test starts the app afresh. */
    static void reset() throws Exception {
        // Class.forName also initializes a class not yet used, so its static initializers run now
        // and can't later overwrite the cleared values.
        for (String name : new String[]{"com.TapTap.SdkBridge", "com.TapTap.ToBidRewardAdBridge", "app.reward.RewardAdRouter",
                "com.taptap.sdk.core.TapTapSdk", "com.taptap.sdk.review.TapTapReview", "com.windmill.sdk.WindMillAd"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                // Strings become "", boolean, int and long become zero, and every other type
                // becomes null.
                Object value = type == String.class ? "" : type == boolean.class ? (Object) false
                        : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                field.set(null, value);
            }
        }
        // BuildConfig isn't in the list above, so the values that tests change get their defaults
        // back here.
        BuildConfig.AD_SDK_PROVIDER = "tobid";
        BuildConfig.TAP_COMPLIANCE_ENABLED = true;
        // FileProvider caches its roots per authority, and each test has its own data directory.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    static <T extends AppActivity> T start(Class<T> screen, boolean privacyAgreed) {
        // commit writes at once, so the answer is in place before buildActivity starts the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", privacyAgreed).commit();
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void run(long seconds) {
        // For example, run(16) runs every main-looper task due in the next 16 simulated seconds,
        // in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Every answer the engine received for callbackId, in order. */
    static List<JSONObject> answers(String callbackId) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // For a1 the prefix is window.__nativeSdkCallback("a1", so replies for a10 don't match.
        String head = "window.__nativeSdkCallback(" + JSONObject.quote(callbackId) + ",";
        List<JSONObject> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJS")) {
            if (item.msg.startsWith(head)) {
                // For window.__nativeSdkCallback("a1","{...}"), args is "a1","{...}". In brackets
                // it parses as a two-item array, and the second string is parsed again as the
                // reply object.
                String args = item.msg.substring("window.__nativeSdkCallback(".length(), item.msg.length() - 1);
                answers.add(new JSONObject(new JSONArray("[" + args + "]").getString(1)));
            }
        }
        return answers;
    }

    /** The one answer for callbackId. */
    static JSONObject answer(String callbackId) throws Exception {
        List<JSONObject> answers = answers(callbackId);
        if (answers.size() != 1) {
            throw new AssertionError(answers.size() + " answers for " + callbackId + ": " + answers);
        }
        return answers.get(0);
    }

    static JSONObject call(String action, JSONObject data, String callbackId) throws Exception {
        // Reads the reply straight after the bridge call, so actions that answer only after
        // dialogs or run() use SdkBridge.call and answer separately.
        SdkBridge.call(action, data == null ? null : data.toString(), callbackId);
        return answer(callbackId);
    }
}
