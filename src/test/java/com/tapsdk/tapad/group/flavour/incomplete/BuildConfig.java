package com.tapsdk.tapad.group.flavour.incomplete;

/** A dirichlet build whose media key was left out. */
public final class BuildConfig {
    public static final String AD_SDK_PROVIDER = "dirichlet";
    public static final String TAP_AD_MEDIA_ID = "1000001";
    public static final String TAP_AD_MEDIA_NAME = "cocos-game";
    public static final String TAP_AD_APP_KEY = "";
    public static final String TAP_MEDIATION_REWARD_AD_UNIT_ID = "2000001";
}
