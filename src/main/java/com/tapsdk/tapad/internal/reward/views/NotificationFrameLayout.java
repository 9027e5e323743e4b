/*
 * Notification bar view whose tap targets are each wired once: the bar's own click in the
 * constructor and the close view's click after inflation. Both listeners are public fields read at
 * tap time, so they may be set or swapped before or after inflation, and a null listener simply
 * ignores the tap.
 */
package com.tapsdk.tapad.internal.reward.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;

/**
 * The reward page's notification bar: a tap on the bar goes to its click listener, a tap on its
 * close view (id tapad_reward_notification_close) to its close listener.
 */
public class NotificationFrameLayout extends FrameLayout {
    public CloseListener closeListener;
    public OnNotificationClickListener clickListener;

    public interface CloseListener {
        void onClose();
    }

    public interface OnNotificationClickListener {
        void onClick();
    }

    public NotificationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done after inflation because the close child exists only from then on; if a layout lacks
        // that id, findViewById returns null and this call fails.
        findViewById(R.id.tapad_reward_notification_close).setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }
}
