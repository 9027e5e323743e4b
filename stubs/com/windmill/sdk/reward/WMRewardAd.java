package com.windmill.sdk.reward;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.base.AutoAdLoadListener;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WindMill/ToBid ad SDK's reward video ad (no ad server here). A load needs the
 * SDK started and a network connection; the ad is a blank full-screen placeholder that "plays" for
 * PLAY_MS, then grants the reward, and is closed with its close button or Back. Every outcome
 * reaches the listener on the main looper.
 */
public class WMRewardAd {
    static final long PLAY_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private AutoAdLoadListener autoLoadListener;
    private boolean ready;
    private String loadFailMessages = "";
    private Dialog showing;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * The auto-load listener is kept but never called in this stub, while the WindMill SDK reports
     * its automatic loads through it.
     */
    public void setAutoLoadListener(AutoAdLoadListener listener) {
        this.autoLoadListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public List<AdInfo> checkValidAdCaches() {
        List<AdInfo> caches = new ArrayList<>();
        if (ready) {
            caches.add(new AdInfo(request.getPlacementId()));
        }
        return caches;
    }

    public String getLoadFailMessages() {
        return loadFailMessages;
    }

    public boolean loadAd() {
        if (!WindMillAd.sharedAds().isInit()) {
            return false;
        }
        boolean online = WindMillAd.isOnline(activity);
        String placementId = request.getPlacementId();
        handler.post(() -> {
            if (online) {
                ready = true;
                loadFailMessages = "";
                listener.onVideoAdLoadSuccess(placementId);
            } else {
                WindMillError error = new WindMillError(WindMillError.ERROR_NETWORK, "network unavailable");
                loadFailMessages = "[" + error + "]";
                listener.onVideoAdLoadError(error, placementId);
            }
        });
        return true;
    }

    public boolean show(Activity host, Map<String, String> options) {
        if (!ready || showing != null) {
            return false;
        }
        ready = false;
        AdInfo adInfo = new AdInfo(request.getPlacementId());
        Runnable playEnd = () -> {
            listener.onVideoAdPlayEnd(adInfo);
            listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
        };
        FrameLayout placeholder = new FrameLayout(host);
        placeholder.setBackgroundColor(Color.BLACK);
        Button close = new Button(host);
        close.setId(android.R.id.closeButton);
        close.setText("X");
        placeholder.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        Dialog dialog = new Dialog(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(playEnd);
            showing = null;
            listener.onVideoAdClosed(adInfo);
        });
        showing = dialog;
        dialog.show();
        listener.onVideoAdPlayStart(adInfo);
        handler.postDelayed(playEnd, PLAY_MS);
        return true;
    }

    public void destroy() {
        ready = false;
        if (showing != null) {
            showing.dismiss();
        }
    }
}
