package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;

/** Loads Banner ads for one ad code. */
public abstract class BannerAdLoadRunnable extends AdLoadRunnable<DirichletBannerInnerAd> {
}
