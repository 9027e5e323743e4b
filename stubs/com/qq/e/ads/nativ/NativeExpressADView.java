/*
 * Exposure fires once, from whichever of render() or attachment to a window comes last; destroy()
 * only clears the ad's valid flag, and win and loss notices are just kept as the ad's last notice,
 * where GDT's SDK reports them to its server.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.PlaceholderAd;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK (not here): one express feed ad, a blank placeholder with a close
 * mark. render() lays it out, exposure is reported once it is rendered and attached to a window.
 */
public class NativeExpressADView extends FrameLayout {
    private final PlaceholderAd ad;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize size, PlaceholderAd ad, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.ad = ad;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(200);
        setOnClickListener(v -> listener.onADClicked(this));
        TextView close = new TextView(context);
        close.setText("X");
        close.setOnClickListener(v -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            listener.onADClosed(this);
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void render() {
        if (!ad.valid) {
            listener.onRenderFail(this);
            return;
        }
        rendered = true;
        listener.onRenderSuccess(this);
        expose();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (rendered && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure(this);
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
