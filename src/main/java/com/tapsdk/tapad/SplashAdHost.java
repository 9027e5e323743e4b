/*
 * Builds an image view that fills the frame and a skip label in the top end corner. The first
 * attach reports the view monitor URLs, calls onAdShow and starts a one-second tick. Each tick
 * lowers secondsLeft and relabels the skip view, and onAdTimeOver fires when the count reaches 0.
 * Skipping or detaching removes the pending tick.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The splash view: the ad's image, a skip button with the seconds left, and the show report once
 * it is on screen. Taps reach the app's listener through SplashInteractionForwarder.
 */
public final class SplashAdHost extends FrameLayout {
    public static final int SHOW_SECONDS = 5;

    public final AdInfo adInfo;
    public TapSplashAd.AdInteractionListener interactionListener;
    public final SplashInteractionListener forwarder = new SplashInteractionForwarder(this);
    public final AdStateNotifier.Listener stateListener = new AdStateListener(this);
    public final TextView skipView;
    public int secondsLeft = SHOW_SECONDS;
    public boolean shown;

    public final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // With SHOW_SECONDS at 5, the label counts 4 down to 1 and the fifth tick, about five
            // seconds after attach, calls onAdTimeOver; the label is never set to 0.
            secondsLeft--;
            if (secondsLeft > 0) {
                skipView.setText("跳过 " + secondsLeft);
                postDelayed(this, 1000L);
            } else if (interactionListener != null) {
                interactionListener.onAdTimeOver();
            }
        }
    };

    public SplashAdHost(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.LTGRAY);
        // Click handling needs an activity found from the context, but the forwarder is told of
        // the click either way.
        imageView.setOnClickListener(v -> {
            Activity activity = ActivityChecker.findActivity(getContext());
            if (activity != null) {
                AdInteractionUtils.handleClick(activity, adInfo, null, 1, true, false, AdFormat.SplashAd);
            }
            forwarder.onAdClick();
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipView = new TextView(context);
        skipView.setText("跳过 " + secondsLeft);
        skipView.setOnClickListener(v -> {
            removeCallbacks(countdown);
            forwarder.onAdSkip();
        });
        addView(skipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first attach reports and starts the tick. A later attach does neither, and
        // since detach removed the tick, the countdown stays stopped.
        if (shown) {
            return;
        }
        shown = true;
        MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        postDelayed(countdown, 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the tick keeps it from running on a view that has left the window.
        removeCallbacks(countdown);
        super.onDetachedFromWindow();
    }
}
