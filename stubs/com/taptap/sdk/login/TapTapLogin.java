package com.taptap.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Stand-in for TapTap sign-in (the TapTap app and account server are another program). The user
 * is asked to allow the sign-in; allowing makes an account with a new MAC access token and keeps
 * it as the current account, cancelling answers onCancel, and a sign-in before the SDK is started
 * fails.
 */
public final class TapTapLogin {
    private static final String PREFS = "taptap_login";

    private TapTapLogin() {
    }

    public static TapTapAccount getCurrentTapAccount() {
        Context context = TapTapSdk.getContext();
        String saved = context == null ? null : prefs(context).getString("account", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            return new TapTapAccount(json.getString("openId"), json.getString("unionId"), json.getString("kid"),
                    json.getString("macKey"), json.getString("tokenType"), json.getString("macAlgorithm"));
        } catch (Exception broken) {
            return null;
        }
    }

    /**
     * Scopes only appear in the dialog text in this stub, while the TapTap SDK asks the TapTap app
     * or its web sign-in page to grant them.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (TapTapSdk.getOptions() == null) {
            callback.onFail(new TapTapException(-1, "TapTap SDK is not initialized"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("TapTap")
                .setMessage("Sign in with your TapTap account? Requested: " + TextUtils.join(", ", scopes))
                .setPositiveButton("Allow", (dialog, which) -> {
                    try {
                        JSONObject json = new JSONObject()
                                .put("openId", randomHex(16)).put("unionId", randomHex(16))
                                .put("kid", randomHex(16)).put("macKey", randomHex(20))
                                .put("tokenType", "mac").put("macAlgorithm", "hmac-sha-1");
                        prefs(activity).edit().putString("account", json.toString()).apply();
                    } catch (Exception failed) {
                        callback.onFail(new TapTapException(-2, failed.getMessage()));
                        return;
                    }
                    callback.onSuccess(getCurrentTapAccount());
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
