package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's game Activity (the engine is not part of this project): a plain
 * Activity with no renderer, so the game screen can start and bind the bridge.
 */
public class CocosActivity extends Activity {
}
