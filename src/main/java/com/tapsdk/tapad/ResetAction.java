package com.tapsdk.tapad;

/**
 * Tells a DownloadPresenter to drop its views, subscriptions and ad.
 */
public final class ResetAction extends AdEvent {
}
