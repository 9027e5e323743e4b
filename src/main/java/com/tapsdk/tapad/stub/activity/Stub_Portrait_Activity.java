/*
 * Shows an interstitial ad as a full-screen image with a close label, and reports to the listener
 * registered under the intent's "c_id". onCreate builds the views or, with no ad in the intent,
 * reports an error and finishes. The first onResume reports the view monitors and show, and posts
 * the valid show a second later. onDestroy cancels that post, reports the close and drops the
 * listener from the holder's map.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.AdInteractionListenerHolder;
import com.tapsdk.tapad.AdInteractionUtils;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The interstitial screen (portrait): the ad's image and a close button. It reports show, valid
 * show after a second on screen, click and close to the listener registered under "c_id".
 */
public class Stub_Portrait_Activity extends Activity {
    public AdInteractionListenerHolder.Listener listener;
    public AdInfo adInfo;
    private boolean shown;
    private final Runnable validShow = () -> {
        if (listener != null) {
            listener.onAdValidShow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "c_id" extra looks up Integer.MIN_VALUE; the listener is null-checked at every
        // use.
        listener = AdInteractionListenerHolder.listeners.get(getIntent().getIntExtra("c_id", Integer.MIN_VALUE));
        adInfo = getIntent().getParcelableExtra("data");
        // Without an ad there is nothing to show; adInfo stays null, so onResume reports nothing
        // and onDestroy sends no close.
        if (adInfo == null) {
            if (listener != null) {
                listener.onError(new IllegalStateException("no ad"));
            }
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.LTGRAY);
        image.setOnClickListener(v -> {
            AdInteractionUtils.handleClick(this, adInfo, null, 1, true, false, AdFormat.InterstitialAd);
            if (listener != null) {
                listener.onAdClick();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("X");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shown limits monitor and show reporting to the first resume of this page, so returning
        // from a clicked ad does not report them again.
        if (!shown && adInfo != null) {
            shown = true;
            MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
            if (listener != null) {
                listener.onAdShow();
            }
            getWindow().getDecorView().postDelayed(validShow, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the post means a page destroyed within a second never reports a valid show.
        getWindow().getDecorView().removeCallbacks(validShow);
        if (listener != null && adInfo != null) {
            listener.onAdClose();
        }
        // The registration ends with the page, so the holder's map does not keep this listener.
        AdInteractionListenerHolder.listeners.remove(getIntent().getIntExtra("c_id", Integer.MIN_VALUE));
        super.onDestroy();
    }
}
