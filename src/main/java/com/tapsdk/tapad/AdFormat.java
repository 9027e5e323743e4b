/*
 * The constant names are written to JSON as ad_format and adt, so renaming one changes what is
 * sent and stored.
 */
package com.tapsdk.tapad;

/**
 * The ad formats the SDK serves.
 */
public enum AdFormat {
    NativeFeedAd, SplashAd, RewardedAd, InterstitialAd, Banner
}
