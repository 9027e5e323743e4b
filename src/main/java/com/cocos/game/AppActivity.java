package com.cocos.game;

import android.os.Bundle;

import com.TapTap.SdkBridge;
import com.cocos.lib.CocosActivity;

/**
 * 游戏主界面：Cocos 引擎的 Activity。
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkBridge.bind(this);
    }
}
