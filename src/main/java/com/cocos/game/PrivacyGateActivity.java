/*
 * Routes each launch by reading the stored consent flag, which defaults to false when absent, and
 * starting AppActivity if the flag is set or PrivacyActivity otherwise.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 隐私门禁：决定首次启动进入 PrivacyActivity (隐私弹窗)
 * 还是直接进入 AppActivity。
 */
public class PrivacyGateActivity extends Activity {

    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_AGREED = "privacy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean agreed = prefs.getBoolean(KEY_AGREED, false);
        Class<?> next = agreed ? AppActivity.class : PrivacyActivity.class;
        startActivity(new Intent(this, next));
        // Finishing drops the gate from the back stack, so back never lands on this screen, which
        // has no content.
        finish();
    }
}
