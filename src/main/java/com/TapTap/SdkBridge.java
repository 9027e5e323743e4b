/*
 * Routes string-named actions from the Cocos JavaScript layer to TapTap SDK login, compliance,
 * sharing and review, Bugly crash reporting, the reward-ad router, the clipboard and the privacy
 * screen. Results go back to JavaScript as JSON strings built on a common base of success,
 * platform and appId. Asynchronous actions return an empty string from call and later report
 * through callback, which evaluates window.__nativeSdkCallback on the game thread. Static state
 * ties the pieces together: bind must supply the Activity first, and initialization is refused
 * until the stored privacy consent flag is true. A single pending compliance slot links
 * verifyCompliance to the SDK's registered compliance callback.
 */
package com.TapTap;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.cocos.game.PrivacyActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import app.reward.RewardAdRouter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the bound Activity, the initialized flag and the pending compliance
 * request are shared by every caller in the process.
 */
public final class SdkBridge {
    private static final String TAG = "SdkBridge";
    private static final String PLATFORM = "taptap";
    private static final String CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID";
    private static final String CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN";
    /**
     * The same value is passed both to the options constructor and to setScreenOrientation, so the
     * SDK is asked for portrait twice.
     */
    private static final int TAPTAP_SCREEN_ORIENTATION_PORTRAIT = 0;
    private static final String[] LOGIN_SCOPES = new String[]{"public_profile"};

    /**
     * Set by bind and read by requireActivity and readBuildConfig; compliance startup also reads
     * this field directly.
     */
    private static Activity activity;
    /**
     * Becomes true only after TapTapSdk.init and callback registration both succeed, and nothing
     * resets it, so later initTapTap calls return success at once.
     */
    private static boolean initialized;

    /**
     * An empty string means no compliance request is in flight; these two fields form a single
     * slot, filled by verifyCompliance and cleared by handleComplianceResult or a startup failure.
     */
    private static String pendingComplianceCallbackId = "";
    private static String pendingComplianceUserIdentifier = "";

    private SdkBridge() {
    }

    // 原生错误回调 id 的递增序号（"__native_error__<seq>"）。
    private static long errorSeq = 0;

    /**
     * Must run before any action that needs the Activity; it also hands the same Activity to
     * RewardAdRouter.
     */
    public static void bind(Activity boundActivity) {
        activity = boundActivity;
        RewardAdRouter.setActivity(boundActivity);
    }

    /**
     * Actions that finish at once (track, setRoleInfo, setUserId, reportCaughtError) return a
     * success JSON string directly; every other action returns an empty string and reports through
     * callback with the given id, including the unsupported ad and pay actions.
     */
    public static String call(String action, String dataJson, String callbackId) {
        if (action == null) {
            callback(callbackId, fail("missing action"));
            return "";
        }
        switch (action) {
            case "init":
                // Checked here as well as inside initTapTap, so with consent missing neither the
                // SDK nor RewardAdRouter is initialized.
                if (!isPrivacyAgreed()) {
                    callback(callbackId, fail("请先同意个人信息保护指引"));
                } else {
                    String initResult = initTapTap();
                    // RewardAdRouter.init runs even when initTapTap returned a failure result; the
                    // callback still carries that failure.
                    RewardAdRouter.init();
                    callback(callbackId, initResult);
                }
                return "";
            case "login":
                login(callbackId);
                return "";
            case "track":
            // Both actions are accepted and answered with success without doing any native work.
            case "setRoleInfo":
                return success();
            case "verifyCompliance":
                verifyCompliance(dataJson, callbackId);
                return "";
            case "setUserId":
                setUserId(dataJson);
                return success();
            case "reportCaughtError":
                reportCaughtError(dataJson);
                return success();
            case "showRewardAd":
                RewardAdRouter.showAd(dataJson, callbackId);
                return "";
            case "showInterstitialAd":
                callback(callbackId, fail("TapTap native bridge has no interstitial ad implementation"));
                return "";
            case "showBannerAd":
            case "hideBannerAd":
                callback(callbackId, fail("TapTap native bridge has no banner ad implementation"));
                return "";
            case "pay":
                callback(callbackId, fail("TapTap native bridge has no pay implementation"));
                return "";
            case "share":
                callback(callbackId, share(dataJson));
                return "";
            case "review":
                openReview(callbackId);
                return "";
            case "openPrivacy":
                openPrivacy();
                callback(callbackId, success());
                return "";
            case "readClipboardText":
                callback(callbackId, readClipboardText());
                return "";
            default:
                callback(callbackId, fail("unknown action: " + action));
                return "";
        }
    }

    public static void callback(String callbackId, String resultJson) {
        // An empty or null id means the caller wants no reply, so nothing is evaluated.
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        // Both arguments are JSON-quoted, so JavaScript receives the result as a string, not an
        // object: id cb1 with result {"success":true} becomes
        // window.__nativeSdkCallback("cb1","{\"success\":true}").
        String js = "window.__nativeSdkCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(resultJson) + ")";
        // The script is posted to the game thread because callers reach this from SDK callbacks
        // and the UI thread.
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(js));
    }

    /**
     * 把原生错误（tag/message/stack/timestamp）通过回调发给 JS 侧。
     */
    public static void reportError(String tag, Throwable throwable) {
        // Each report gets a fresh id such as __native_error__1, then __native_error__2, so no two
        // reports share a callback id.
        long seq = ++errorSeq;
        JSONObject payload = new JSONObject();
        put(payload, "tag", tag);
        // A throwable whose message is null yields the text "null" through String.valueOf.
        put(payload, "message", throwable == null ? "" : String.valueOf(throwable.getMessage()));
        put(payload, "stack", throwable == null ? "" : Log.getStackTraceString(throwable));
        put(payload, "timestamp", System.currentTimeMillis());
        callback("__native_error__" + seq, payload.toString());
    }

    private static String success() {
        return baseResult(true).toString();
    }

    /**
     * An empty or null message falls back to a generic text, which covers exceptions whose
     * getMessage returns null.
     */
    private static String fail(String message) {
        JSONObject result = baseResult(false);
        put(result, "errMsg", message == null || message.length() == 0 ? "TapTap native bridge failed" : message);
        return result.toString();
    }

    /**
     * Every result, success or failure, starts with these three keys so JavaScript can read
     * success and platform uniformly.
     */
    private static JSONObject baseResult(boolean success) {
        JSONObject data = new JSONObject();
        put(data, "success", success);
        put(data, "platform", PLATFORM);
        put(data, "appId", CLIENT_ID);
        return data;
    }

    /**
     * Returns a result JSON string rather than throwing; callers such as login, share and
     * openReview ignore it, while verifyCompliance inspects its success flag.
     */
    private static String initTapTap() {
        if (initialized) {
            return baseResult(true).toString();
        }

        // privacy gate：未同意个人信息保护指引不能初始化 SDK。
        if (!isPrivacyAgreed()) {
            return fail("请先同意个人信息保护指引");
        }

        try {
            Activity currentActivity = requireActivity();
            TapTapSdkOptions options = new TapTapSdkOptions(CLIENT_ID, CLIENT_TOKEN, TAPTAP_SCREEN_ORIENTATION_PORTRAIT);
            options.setScreenOrientation(TAPTAP_SCREEN_ORIENTATION_PORTRAIT);
            options.setEnableLog(isDebuggable(currentActivity));
            // The two compliance switches come from the app's BuildConfig, falling back to false
            // and true when the fields cannot be read.
            TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(
                    readBuildConfigBoolean("TAP_COMPLIANCE_SHOW_SWITCH_ACCOUNT", false),
                    readBuildConfigBoolean("TAP_COMPLIANCE_USE_AGE_RANGE", true)
            );
            TapTapSdk.init(currentActivity, options, complianceOptions);

            // Registered before initialized is set; if anything above throws, the flag stays false
            // and the next call retries the whole sequence.
            registerComplianceCallback();
            initialized = true;
            JSONObject result = baseResult(true);
            put(result, "region", "CN");
            put(result, "screenOrientation", "PORTRAIT");
            return result.toString();
        } catch (Throwable throwable) {
            Log.w(TAG, "init failed", throwable);
            return fail(throwable.getMessage());
        }
    }

    /**
     * Reuses the signed-in account when it already carries kid, mac_key, token_type and
     * mac_algorithm; otherwise it starts the interactive scope login and answers from its
     * callback.
     */
    private static void login(String callbackId) {
        try {
            Activity currentActivity = requireActivity();
            // Portrait is locked before login and again in each outcome, since the login flow may
            // leave the Activity in another orientation.
            lockPortrait(currentActivity);
            if (!initialized) {
                initTapTap();
            }

            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount != null && hasTapTokenFields(currentAccount)) {
                callback(callbackId, loginResult(currentAccount).toString());
                return;
            }

            TapTapLogin.loginWithScopes(currentActivity, LOGIN_SCOPES, new TapTapCallback() {
                @Override
                public void onSuccess(Object token) {
                    lockPortrait(currentActivity);
                    callback(callbackId, loginResult(token).toString());
                }

                @Override
                public void onCancel() {
                    lockPortrait(currentActivity);
                    callback(callbackId, fail("TapTap login canceled"));
                }

                @Override
                public void onFail(TapTapException exception) {
                    lockPortrait(currentActivity);
                    callback(callbackId, fail(exception == null ? "TapTap login failed" : exception.getMessage()));
                }
            });
        } catch (Throwable throwable) {
            Log.w(TAG, "login failed", throwable);
            callback(callbackId, fail(throwable.getMessage()));
        }
    }

    /**
     * Flattens token fields to the top level using snake_case names; the camelCase copy runs
     * second, so when both spellings exist the camelCase value wins, e.g. mac_key "a" and macKey
     * "b" give mac_key "b". The full token JSON is also kept under accessToken.
     */
    private static JSONObject loginResult(Object token) {
        JSONObject result = baseResult(true);
        JSONObject tokenJson = objectToJson(token);
        copyIfPresent(tokenJson, result, "kid", "kid");
        copyIfPresent(tokenJson, result, "mac_key", "mac_key");
        copyIfPresent(tokenJson, result, "macKey", "mac_key");
        copyIfPresent(tokenJson, result, "token_type", "token_type");
        copyIfPresent(tokenJson, result, "tokenType", "token_type");
        copyIfPresent(tokenJson, result, "mac_algorithm", "mac_algorithm");
        copyIfPresent(tokenJson, result, "macAlgorithm", "mac_algorithm");
        copyIfPresent(tokenJson, result, "openId", "openId");
        copyIfPresent(tokenJson, result, "unionId", "unionId");
        copyIfPresent(tokenJson, result, "userId", "userId");
        put(result, "accessToken", tokenJson);
        return result;
    }

    /**
     * Works in place: each camelCase key present overwrites its snake_case twin, and the camelCase
     * key is kept.
     */
    private static JSONObject normalizeTokenJson(JSONObject token) {
        copyIfPresent(token, token, "macKey", "mac_key");
        copyIfPresent(token, token, "tokenType", "token_type");
        copyIfPresent(token, token, "macAlgorithm", "mac_algorithm");
        return token;
    }

    /**
     * A null value gives an empty object and a JSONObject is returned unchanged; a Map is
     * converted and normalized; anything else is read by reflection, field first then getter, for
     * each known key.
     */
    private static JSONObject objectToJson(Object value) {
        JSONObject json = new JSONObject();
        if (value == null) {
            return json;
        }
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return normalizeTokenJson(new JSONObject((Map<?, ?>) value));
        }

        readMember(value, json, "kid", "kid");
        readMember(value, json, "mac_key", "mac_key");
        readMember(value, json, "macKey", "macKey");
        readMember(value, json, "token_type", "token_type");
        readMember(value, json, "tokenType", "tokenType");
        readMember(value, json, "mac_algorithm", "mac_algorithm");
        readMember(value, json, "macAlgorithm", "macAlgorithm");
        readMember(value, json, "openId", "openId");
        readMember(value, json, "unionId", "unionId");
        readMember(value, json, "userId", "userId");

        // Looks for a wrapped token under accessToken or token; the identity check only stops
        // direct self-reference, and the nested result is merged in and also kept under
        // accessToken.
        Object nested = readAny(value, "accessToken", "getAccessToken", "token", "getToken");
        if (nested != null && nested != value) {
            JSONObject nestedJson = objectToJson(nested);
            copyIfPresent(nestedJson, json, "kid", "kid");
            copyIfPresent(nestedJson, json, "mac_key", "mac_key");
            copyIfPresent(nestedJson, json, "macKey", "macKey");
            copyIfPresent(nestedJson, json, "token_type", "token_type");
            copyIfPresent(nestedJson, json, "tokenType", "tokenType");
            copyIfPresent(nestedJson, json, "mac_algorithm", "mac_algorithm");
            copyIfPresent(nestedJson, json, "macAlgorithm", "macAlgorithm");
            put(json, "accessToken", nestedJson);
        }
        // When no known member was found, the object's string form is kept under raw so the result
        // is never empty; such a token still fails hasTapTokenFields.
        if (json.length() == 0) {
            put(json, "raw", String.valueOf(value));
        }
        return normalizeTokenJson(json);
    }

    private static void readMember(Object source, JSONObject target, String fieldName, String outputKey) {
        // For kid this tries field kid, method kid(), field getKid, then method getKid(), stopping
        // at the first non-null value.
        Object value = readAny(source, fieldName, getterName(fieldName));
        if (value != null) {
            put(target, outputKey, value);
        }
    }

    private static Object readAny(Object source, String... names) {
        for (String name : names) {
            Object fieldValue = readField(source, name);
            if (fieldValue != null) {
                return fieldValue;
            }
            Object getterValue = readGetter(source, name);
            if (getterValue != null) {
                return getterValue;
            }
        }
        return null;
    }

    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones;
     * any reflection failure is turned into null.
     */
    private static Object readField(Object source, String name) {
        try {
            Field field = source.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(source);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included; a failing lookup
     * or invocation gives null.
     */
    private static Object readGetter(Object source, String name) {
        try {
            Method method = source.getClass().getMethod(name);
            return method.invoke(source);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only the first character is upper-cased, so mac_key becomes getMac_key and tokenType becomes
     * getTokenType.
     */
    private static String getterName(String fieldName) {
        if (fieldName == null || fieldName.length() == 0) {
            return "";
        }
        return "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    }

    private static void copyIfPresent(JSONObject source, JSONObject target, String sourceKey, String targetKey) {
        // Absent keys and explicit JSON nulls are both skipped; source and target may be the same
        // object, as normalizeTokenJson relies on.
        if (source.has(sourceKey) && !source.isNull(sourceKey)) {
            put(target, targetKey, source.opt(sourceKey));
        }
    }

    /**
     * SDK initialization is attempted first but its result is ignored; any exception, including a
     * missing image file, turns the whole share into a failure result.
     */
    private static String share(String dataJson) {
        try {
            Activity currentActivity = requireActivity();
            if (!initialized) {
                initTapTap();
            }

            JSONObject data = parseJson(dataJson);
            TapTapShareBuilder builder = new TapTapShareBuilder();

            addIfNotEmpty(data, builder, "title");
            addIfNotEmpty(data, builder, "content");

            String hashtagIds = data.optString("hashtagIds", "");
            if (hashtagIds.length() > 0) {
                builder.addHashtagIds(hashtagIds);
            }
            String groupLabelId = data.optString("groupLabelId", "");
            if (groupLabelId.length() > 0) {
                builder.addGroupLabelId(groupLabelId);
            }
            String failUrl = data.optString("failUrl", "");
            if (failUrl.length() > 0) {
                builder.addFailUrl(failUrl);
            }

            ArrayList<Uri> imageUris = readShareImageUris(currentActivity, data);
            if (!imageUris.isEmpty()) {
                builder.addFooterImageUrls(imageUris);
            }

            // A share code of 0 is treated as success; any other code is copied into the result
            // along with a readable message.
            int code = builder.build().share(currentActivity);
            JSONObject result = baseResult(code == 0);
            put(result, "code", code);
            if (code != 0) {
                put(result, "errMsg", shareErrorMessage(code));
            }
            return result.toString();
        } catch (Throwable throwable) {
            Log.w(TAG, "share failed", throwable);
            return fail(throwable.getMessage());
        }
    }

    /**
     * Only the title and content keys map to builder calls; any other key is read and then
     * dropped.
     */
    private static void addIfNotEmpty(JSONObject data, TapTapShareBuilder builder, String key) {
        String value = data.optString(key, "");
        if (value.length() == 0) {
            return;
        }
        if ("title".equals(key)) {
            builder.addTitle(value);
        } else if ("content".equals(key)) {
            builder.addContents(value);
        }
    }

    /**
     * The single imagePath comes first, followed by imagePaths in array order; duplicates are kept
     * and blank entries skipped.
     */
    private static ArrayList<Uri> readShareImageUris(Activity currentActivity, JSONObject data) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        addShareImageUri(currentActivity, imageUris, data.optString("imagePath", ""));
        JSONArray imagePaths = data.optJSONArray("imagePaths");
        if (imagePaths != null) {
            for (int i = 0; i < imagePaths.length(); i++) {
                addShareImageUri(currentActivity, imageUris, imagePaths.optString(i, ""));
            }
        }
        return imageUris;
    }

    private static void addShareImageUri(Activity currentActivity, ArrayList<Uri> imageUris, String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        // content URIs are passed through untouched, since no file check applies to them.
        if (path.startsWith("content://")) {
            imageUris.add(Uri.parse(path));
            return;
        }
        File file;
        // A file URI is reduced to its path; anything else is taken as a plain file path.
        if (path.startsWith("file://")) {
            file = new File(Uri.parse(path).getPath());
        } else {
            file = new File(path);
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("share image file not found: " + path);
        }
        // File paths are wrapped through FileProvider with authority package name plus
        // .fileprovider, so the app must declare a provider with that authority whose paths cover
        // the file.
        imageUris.add(FileProvider.getUriForFile(
                currentActivity,
                currentActivity.getPackageName() + ".fileprovider",
                file
        ));
    }

    /**
     * Codes -1 and -2 get dedicated messages (TapTap missing, sharing not supported by the
     * installed version); every other non-zero code is reported with its number.
     */
    private static String shareErrorMessage(int code) {
        if (code == -1) {
            return "TapTap 未安装";
        }
        if (code == -2) {
            return "当前 TapTap 版本不支持分享";
        }
        return "TapTap 分享失败: " + code;
    }

    /**
     * Success is reported as soon as openReview returns, without waiting for any review outcome.
     */
    private static void openReview(String callbackId) {
        try {
            if (!initialized) {
                initTapTap();
            }
            TapTapReview.openReview();
            callback(callbackId, success());
        } catch (Throwable throwable) {
            Log.w(TAG, "openReview failed", throwable);
            callback(callbackId, fail(throwable.getMessage()));
        }
    }

    /**
     * Failures are only logged; call still reports success for openPrivacy even when the screen
     * did not open.
     */
    private static void openPrivacy() {
        try {
            Activity currentActivity = requireActivity();
            currentActivity.startActivity(new Intent(currentActivity, PrivacyActivity.class));
        } catch (Throwable throwable) {
            Log.w(TAG, "openPrivacy failed", throwable);
        }
    }

    /**
     * 读取剪切板文本。
     */
    private static String readClipboardText() {
        // Only the first clip item is read and coerced to text; a missing clipboard service or an
        // empty clip still yields success with an empty text.
        try {
            Activity currentActivity = requireActivity();
            ClipboardManager clipboard = (ClipboardManager) currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            CharSequence text = null;
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).coerceToText(currentActivity);
            }
            JSONObject result = baseResult(true);
            put(result, "text", text == null ? "" : text.toString());
            return result.toString();
        } catch (Throwable throwable) {
            Log.w(TAG, "readClipboardText failed", throwable);
            return fail(throwable.getMessage());
        }
    }

    private static void verifyCompliance(String dataJson, String callbackId) {
        try {
            Activity currentActivity = requireActivity();
            lockPortrait(currentActivity);
            if (!initialized) {
                // If initialization fails, its failure JSON is forwarded to JavaScript unchanged
                // and no compliance request is recorded.
                String initResult = initTapTap();
                JSONObject initJson = parseJson(initResult);
                if (!initJson.optBoolean("success", false)) {
                    callback(callbackId, initResult);
                    return;
                }
            }

            JSONObject data = parseJson(dataJson);
            String userIdentifier = data.optString("userIdentifier", "");
            if (userIdentifier.length() == 0) {
                callback(callbackId, fail("TapTap 合规认证缺少用户标识"));
                return;
            }
            // Only one compliance check may run at a time; a second request is refused until the
            // first result arrives or startup fails.
            if (pendingComplianceCallbackId.length() > 0) {
                callback(callbackId, fail("TapTap 合规认证请求进行中"));
                return;
            }

            // Marked pending before the post, so a second request meanwhile is refused.
            pendingComplianceCallbackId = callbackId;
            pendingComplianceUserIdentifier = userIdentifier;
            // 启动时使用静态 activity 字段，而不是上面取到的局部引用。
            currentActivity.runOnUiThread(() -> {
                try {
                    // With compliance disabled in BuildConfig, code 500 is fed straight into
                    // handleComplianceResult, so JavaScript is told the check passed.
                    if (!readBuildConfigBoolean("TAP_COMPLIANCE_ENABLED", true)) {
                        Log.w(TAG, "Tap compliance disabled by build config");
                        handleComplianceResult(500, null);
                        return;
                    }
                    TapTapCompliance.startup(activity, userIdentifier);
                } catch (Throwable throwable) {
                    // Clears the slot so a later request is not blocked by a startup that never
                    // began.
                    pendingComplianceCallbackId = "";
                    pendingComplianceUserIdentifier = "";
                    Log.w(TAG, "verifyCompliance startup failed", throwable);
                    callback(callbackId, fail(throwable.getMessage()));
                }
            });
        } catch (Throwable throwable) {
            Log.w(TAG, "verifyCompliance failed", throwable);
            callback(callbackId, fail(throwable.getMessage()));
        }
    }

    /**
     * Registered once per successful initialization; every compliance result from the SDK goes
     * through handleComplianceResult.
     */
    private static void registerComplianceCallback() {
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map extra) {
                handleComplianceResult(code, extra);
            }
        });
    }

    private static void handleComplianceResult(int code, Map<String, ?> extra) {
        // The slot is read and cleared before any reply is built, so a new request may begin at
        // once; a result arriving with no pending request is logged and dropped.
        String callbackId = pendingComplianceCallbackId;
        String userIdentifier = pendingComplianceUserIdentifier;
        pendingComplianceCallbackId = "";
        pendingComplianceUserIdentifier = "";
        if (callbackId == null || callbackId.length() == 0) {
            Log.i(TAG, "Tap compliance callback ignored, code=" + code);
            return;
        }

        // 只有 500 视为合规认证通过
        boolean ok = code == 500;
        JSONObject result = baseResult(ok);
        put(result, "code", code);
        put(result, "message", stringifyComplianceExtra(extra));
        // The SDK's current age range is reported as a string whatever the result code.
        put(result, "ageRange", String.valueOf(TapTapCompliance.getAgeRange()));
        put(result, "userIdentifier", userIdentifier);
        if (!ok) {
            put(result, "errMsg", "TapTap 合规认证未完成");
        }
        callback(callbackId, result.toString());
    }

    private static String stringifyComplianceExtra(Map<String, ?> extra) {
        // Null and empty maps both give an empty message; otherwise the map's default string form
        // is used.
        if (extra == null || extra.isEmpty()) {
            return "";
        }
        return String.valueOf(extra);
    }

    /**
     * An empty or missing userId is ignored, leaving any earlier Bugly user id in place.
     */
    private static void setUserId(String dataJson) {
        JSONObject data = parseJson(dataJson);
        String userId = data.optString("userId", "");
        if (userId.length() > 0) {
            CrashReport.setUserId(userId);
        }
    }

    /**
     * 上报已捕获的 web 层异常到 Bugly（非致命）。
     */
    private static void reportCaughtError(String dataJson) {
        // Missing fields default to tag unknown and empty message and stack; tag net, message
        // timeout and no stack give the message [net] timeout.
        JSONObject data = parseJson(dataJson);
        String tag = data.optString("tag", "unknown");
        String message = data.optString("message", "");
        String stack = data.optString("stack", "");

        // 把 tag 和 message 附加进 Throwable 的 message 里，stack 可用时也包含在内，
        // 再用 postCatchedException 记为非致命异常。
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(tag).append("] ").append(message);
        if (stack.length() > 0) {
            sb.append('\n').append(stack);
        }
        CrashReport.postCatchedException(new Throwable(sb.toString()));
    }

    /**
     * Null, empty and malformed input all produce an empty object, so callers fall back to their
     * optString defaults.
     */
    private static JSONObject parseJson(String dataJson) {
        try {
            if (dataJson == null || dataJson.length() == 0) {
                return new JSONObject();
            }
            return new JSONObject(dataJson);
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }

    /**
     * All four fields must be non-empty after normalization, so a camelCase-only token still
     * passes.
     */
    private static boolean hasTapTokenFields(Object token) {
        JSONObject json = objectToJson(token);
        return json.optString("kid", "").length() > 0
                && json.optString("mac_key", "").length() > 0
                && json.optString("token_type", "").length() > 0
                && json.optString("mac_algorithm", "").length() > 0;
    }

    /**
     * A null Activity is ignored so callers need no check of their own.
     */
    private static void lockPortrait(Activity currentActivity) {
        if (currentActivity == null) {
            return;
        }
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The class name is the bound Activity's package name plus .BuildConfig; an unbound Activity,
     * a missing class or field, or a null value all return the fallback.
     */
    private static String readBuildConfig(String fieldName, String fallback) {
        try {
            if (activity == null) {
                return fallback;
            }
            Class<?> buildConfig = Class.forName(activity.getPackageName() + ".BuildConfig");
            Field field = buildConfig.getField(fieldName);
            Object value = field.get(null);
            return value == null ? fallback : String.valueOf(value);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Boolean.parseBoolean gives true only for the text true, ignoring case; any other stored
     * value, such as a string field holding yes, reads as false.
     */
    private static boolean readBuildConfigBoolean(String fieldName, boolean fallback) {
        return Boolean.parseBoolean(readBuildConfig(fieldName, String.valueOf(fallback)));
    }

    /**
     * 隐私是否已同意。
     * SharedPreferences("privacy_prefs") 里 privacy_agreed:true 才算同意。
     */
    private static boolean isPrivacyAgreed() {
        // An unbound Activity throws inside requireActivity and is caught, so consent counts as
        // missing until bind has run.
        try {
            Activity currentActivity = requireActivity();
            return currentActivity.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                    .getBoolean("privacy_agreed", false);
        } catch (Throwable throwable) {
            Log.w(TAG, "isPrivacyAgreed check failed", throwable);
            return false;
        }
    }

    /**
     * Drives SDK logging from the app's debuggable flag rather than from a BuildConfig field.
     */
    private static boolean isDebuggable(Activity currentActivity) {
        return (currentActivity.getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Values that JSONObject rejects are silently left out, which lets result building never
     * throw.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The thrown message reaches JavaScript through the callers' catch blocks as the errMsg of a
     * failure result.
     */
    private static Activity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException("SdkBridge.bind(activity) has not been called");
        }
        return activity;
    }
}
