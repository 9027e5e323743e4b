package com.TapTap;

/**
 * The BuildConfig of another build flavour: a game screen that reports "com.TapTap" as its package
 * (Game.Flavour) makes SdkBridge and RewardAdRouter read these fields instead of
 * com.cocos.game.BuildConfig.
 */
public final class BuildConfig {
    public static String AD_SDK_PROVIDER = "tobid";
    public static boolean TAP_COMPLIANCE_ENABLED = true;
}
