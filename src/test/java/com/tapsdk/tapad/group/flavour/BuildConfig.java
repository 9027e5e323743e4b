package com.tapsdk.tapad.group.flavour;

/** The settings of a build with the dirichlet reward provider (read as getPackageName() + ".BuildConfig"). */
public final class BuildConfig {
    public static final String AD_SDK_PROVIDER = "dirichlet";
    public static final String TAP_AD_MEDIA_ID = "1000001";
    public static final String TAP_AD_MEDIA_NAME = "cocos-game";
    public static final String TAP_AD_APP_KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    public static final String TAP_MEDIATION_REWARD_AD_UNIT_ID = "2000001";
    public static final boolean TAP_AD_DEBUG = false;
    public static final boolean TAP_AD_SHAKE_ENABLED = false;
}
