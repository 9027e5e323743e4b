package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * The fallback countdown's pill: the seconds left, expanded once the countdown has finished.
 */
public class CountdownButton extends TextView {
    public final String style;
    public boolean expanded;

    public CountdownButton(Context context, String style) {
        super(context);
        this.style = style;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(UIUtils.dp2px(context, 16F));
        setBackground(background);
    }

    public int getInset() {
        return UIUtils.dp2px(getContext(), 2F);
    }

    public int getPillWidth() {
        return UIUtils.dp2px(getContext(), expanded ? 88F : 56F);
    }

    public int getContentWidth() {
        return getPillWidth() + getInset() * 2;
    }

    public int getContentHeight() {
        return UIUtils.dp2px(getContext(), expanded ? 32F : 30F) + getInset() * 2;
    }
}
