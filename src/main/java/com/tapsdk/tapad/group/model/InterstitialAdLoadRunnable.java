package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;

/** Loads Interstitial ads for one ad code. */
public abstract class InterstitialAdLoadRunnable extends AdLoadRunnable<DirichletInterstitialInnerAd> {
}
