/*
 * A padded frame holding a CountdownButton whose size follows its expanded state; update switches
 * the button between a seconds count and a check mark.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * The fallback countdown overlay's button with its outer padding.
 */
public class FallbackCountdownView extends FrameLayout {
    public final CountdownButton button;

    public FallbackCountdownView(Activity activity, String style) {
        super(activity);
        button = new CountdownButton(activity, style);
        setPadding(getOuterPadding(), getOuterPadding(), getOuterPadding(), getOuterPadding());
        // Button height is the content height minus the inset on both sides; for example, content
        // 40 and inset 4 give 32.
        addView(button, new LayoutParams(button.getPillWidth(), button.getContentHeight() - button.getInset() * 2));
    }

    public int getOuterPadding() {
        return UIUtils.dp2px(getContext(), 8F);
    }

    /** Shows the seconds left, or the expanded pill once finished; topInset is already laid out. */
    public void update(int remainingSeconds, float progress, boolean finished, int topInset) {
        // Layout params are replaced only when the expanded state flips, so the per-second updates
        // do not request a new layout.
        if (finished != button.expanded) {
            button.expanded = finished;
            button.setLayoutParams(new LayoutParams(button.getPillWidth(), button.getContentHeight() - button.getInset() * 2));
        }
        button.setText(finished ? "\u2713" : String.valueOf(remainingSeconds));
    }
}
