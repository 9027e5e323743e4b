package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Cocos engine's helper: the game thread is the main looper here. */
public class CocosHelper {
    private static final Handler GAME_THREAD = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        GAME_THREAD.post(runnable);
    }
}
