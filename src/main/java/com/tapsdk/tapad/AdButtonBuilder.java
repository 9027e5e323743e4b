/*
 * Builds a rounded, padded container holding the ad label text, styled entirely from a Style.
 * Padding and corner radius are given in dp and converted with DensityUtils.dpToPx, while the text
 * size is applied in sp.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/** Builds the small "广告" tag shown beside an ad's title; null when there is no ad. */
public final class AdButtonBuilder {
    /**
     * A plain mutable holder whose fields default to 0 and false. An unfilled Style therefore
     * gives a transparent, square, unpadded tag with zero-size, transparent text.
     */
    public static final class Style {
        public int backgroundColor;
        public int paddingVertical;
        public int paddingHorizontal;
        public int cornerRadius;
        public int iconSpacing;
        public int textSizeSp;
        public int textColor;
        public boolean boldText;
        public boolean showIcon;
    }

    public static LinearLayout build(Context context, AdInfo adInfo, Style style) {
        if (adInfo == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.backgroundColor);
        background.setCornerRadius(DensityUtils.dpToPx(style.cornerRadius));
        root.setBackground(background);
        // The same converted horizontal value goes on the left and the right, and the vertical
        // value on the top and the bottom.
        root.setPadding(DensityUtils.dpToPx(style.paddingHorizontal), DensityUtils.dpToPx(style.paddingVertical),
                DensityUtils.dpToPx(style.paddingHorizontal), DensityUtils.dpToPx(style.paddingVertical));
        TextView text = new TextView(context);
        text.setText("广告");
        text.setTextColor(style.textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
        // A null typeface keeps the default family and changes only the weight.
        text.setTypeface(null, style.boldText ? Typeface.BOLD : Typeface.NORMAL);
        root.addView(text);
        return root;
    }
}
