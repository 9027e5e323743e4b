/*
 * Starts the game's main screen. The engine's own setup runs first, then crash reporting is turned
 * on with the build's app id and debug flag, and last the SDK bridge is bound to this activity, so
 * the bridge sees a fully created engine activity.
 */
package com.cocos.game;

import android.os.Bundle;

import com.TapTap.SdkBridge;
import com.cocos.lib.CocosActivity;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 游戏主界面：Cocos 引擎的 Activity。
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_APP_ID, BuildConfig.DEBUG);
        SdkBridge.bind(this);
    }
}
