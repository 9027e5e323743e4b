package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.PlaceholderAd;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK (not here): a banner that shows a blank placeholder with a close
 * mark. Exposure is reported when it is attached to a window, a tap on it is a click, the mark
 * closes it.
 */
public class UnifiedBannerView extends FrameLayout {
    private final PlaceholderAd ad;
    private final UnifiedBannerADListener listener;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.ad = new PlaceholderAd(posId);
        this.listener = listener;
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(100);
        setOnClickListener(v -> listener.onADClicked());
        TextView close = new TextView(activity);
        close.setText("X");
        close.setOnClickListener(v -> {
            if (getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) getParent()).removeView(this);
            }
            listener.onADClosed();
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    /**
     * The interval is ignored here, unlike the real SDK, which uses it to refresh the banner on a
     * timer.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        PlaceholderAd.MAIN.post(() -> {
            AdError error = ad.fill();
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.valid && !exposed) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        ad.valid = false;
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
