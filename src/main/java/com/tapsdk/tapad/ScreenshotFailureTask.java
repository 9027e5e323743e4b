/*
 * Runnable that logs a failed activity screenshot and reports it as event 23. It gets the
 * Activity, view and ad it needs by following the callback's outer references to its
 * AdScreenshotReporter.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.ads.AdScreenshotReporter;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;

/**
 * 截屏失败时记录日志并上报事件。
 */
public final class ScreenshotFailureTask implements Runnable {
  public final String message;
  public final Throwable throwable;
  public final ScreenshotUtils.Callback callback;
  public final int imageType;

  public ScreenshotFailureTask(int imageType, ScreenshotUtils.Callback callback, String message, Throwable throwable) {
    this.message = message;
    this.throwable = throwable;
    this.callback = callback;
    this.imageType = imageType;
  }

  @Override
  public void run() {
    DirichletADLogger.e("Activity screenshot failed: " + message, throwable);
    // The callback must be an AdScreenshotReporter.CaptureTask.CaptureCallback; any other
    // ScreenshotUtils.Callback makes this cast throw ClassCastException.
    AdScreenshotReporter.CaptureTask.CaptureCallback captureCallback =
        (AdScreenshotReporter.CaptureTask.CaptureCallback) this.callback;
    AdScreenshotReporter.CaptureTask captureTask = captureCallback.outer;
    AdScreenshotReporter reporter = captureTask.outer;
    DirichletAd ad = captureTask.ad;
    Activity activity = captureCallback.activity;
    View container = captureCallback.view;
    HashMap<String, Object> args = reporter.buildFailureParams(ad, imageType, message, activity, container);
    // The failure parameters combine the ad, image type, message, Activity and container view as
    // built by the reporter.
    EventDispatcher.getInstance().dispatch(23, args);
  }
}
