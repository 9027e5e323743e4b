package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;

/** Loads ExpressFeed ads for one ad code. */
public abstract class ExpressFeedAdLoadRunnable extends AdLoadRunnable<DirichletExpressFeedInnerAd> {
}
