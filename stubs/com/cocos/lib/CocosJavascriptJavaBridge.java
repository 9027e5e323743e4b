package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's JS bridge. There is no JS engine here: each script is logged
 * under the tag "CocosJS", so a run can read what the game's scripts would receive.
 */
public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJS", script);
    }
}
