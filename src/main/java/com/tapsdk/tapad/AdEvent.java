package com.tapsdk.tapad;

/**
 * A command sent to a DownloadPresenter.
 */
public abstract class AdEvent {
}
