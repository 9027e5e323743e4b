package com.cocos.game;

import com.cocos.lib.CocosActivity;

/**
 * 游戏主界面：Cocos 引擎的 Activity。
 */
public class AppActivity extends CocosActivity {
}
