/*
 * Builds a horizontal strip from a Config (background resource, text size in sp and enabled
 * state), with text giving the app name and, when known, its size.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/** The strip under a download ad naming the app and its size. */
public final class HeaderView {
    public static int defaultBackgroundResId = R.drawable.tapad_bg_header;

    public final LinearLayout rootView;

    public HeaderView(Context context, Config config, AdInfo adInfo) {
        rootView = new LinearLayout(context);
        rootView.setBackgroundResource(config.backgroundResId);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSizeSp);
        if (adInfo.appInfo != null) {
            // Integer division by 1,048,576 truncates: 5,500,000 bytes shows 5MB and anything
            // under 1 MiB shows 0MB. A size of 0 or less is left out.
            text.setText(adInfo.appInfo.appName + (adInfo.appInfo.fileSize > 0 ? "  " + adInfo.appInfo.fileSize / (1024 * 1024) + "MB" : ""));
        }
        rootView.addView(text);
        rootView.setEnabled(config.enabled);
    }

    public static final class Config {
        public int appIconSizeDp;
        public int textSizeSp;
        public int backgroundResId;
        public int hostBackgroundColor;
        public boolean enabled;
    }
}
