package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.PlaceholderAd;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK (not here): an interstitial that shows a blank placeholder in a
 * dialog (half screen) or a full-screen dialog. A tap on it is a click, dismissing it closes it.
 */
public class UnifiedInterstitialAD {
    private final PlaceholderAd ad;
    private final UnifiedInterstitialADListener listener;
    public Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.ad = new PlaceholderAd(posId);
        this.listener = listener;
    }

    /**
     * The listener is dropped here, so no video events arrive; the real SDK reports the ad's video
     * playback to it.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadAD() {
        PlaceholderAd.MAIN.post(() -> {
            AdError error = ad.fill();
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    /**
     * Loads the same placeholder as loadAD here, unlike the real SDK, which loads a full-screen
     * video ad.
     */
    public void loadFullScreenAD() {
        loadAD();
    }

    public void show(Activity activity) {
        open(activity, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void open(Activity activity, int size) {
        if (!ad.valid) {
            return;
        }
        ad.valid = false;
        View content = new View(activity);
        content.setBackgroundColor(Color.LTGRAY);
        content.setMinimumWidth(300);
        content.setMinimumHeight(300);
        content.setOnClickListener(v -> listener.onADClicked());
        dialog = new Dialog(activity);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(size, size);
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
        ad.valid = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getECPM() {
        return ad.getECPM();
    }

    public Map<String, Object> getExtraInfo() {
        return ad.getExtraInfo();
    }

    public void sendLossNotification(Map<String, Object> map) {
        ad.notice(map);
    }

    public void sendWinNotification(Map<String, Object> map) {
        ad.notice(map);
    }

    public boolean isValid() {
        return ad.valid;
    }
}
