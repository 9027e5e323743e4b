/*
 * Replaces a run of text with the same characters drawn in a bold face at the span's own dp size
 * and colour, with a line struck across near the descent and horizontal padding on each side.
 * getSize caches the covered text, measures it with the span's size and typeface, and copies that
 * font's metrics into the line's metrics. draw reuses the cached text, draws the line first and
 * the text over it, then restores every paint setting it changed. All dp values are multiplied by
 * the display density.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StrikeThroughSpan extends ReplacementSpan {
    public final int textSizeDp;
    public final int textColor;
    public final int strikeColor;
    public final int offsetDp;
    public final int strokeWidthDp;
    public final float density;
    /**
     * Filled by the first getSize call and never refreshed, so later edits to the covered range
     * are not drawn.
     */
    public String cachedText;

    public StrikeThroughSpan(int textSizeDp, int textColor, int strokeWidthDp, int offsetDp, Context context) {
        this.textSizeDp = textSizeDp;
        this.textColor = textColor;
        // The strike colour is a fixed constant, not taken from any constructor argument.
        this.strikeColor = -4455;
        this.offsetDp = offsetDp;
        this.strokeWidthDp = strokeWidthDp;
        // For example, a density of 3.0 turns a 12 dp text size into 36 px.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the rest of the layout, so its state is saved here and restored
        // at the end.
        int originalColor = paint.getColor();
        float originalTextSize = paint.getTextSize();
        Typeface originalTypeface = paint.getTypeface();
        float originalStrokeWidth = paint.getStrokeWidth();
        Paint.Style originalStyle = paint.getStyle();

        paint.setColor(this.textColor);
        paint.setTextSize(this.textSizeDp * this.density);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

        // Shifts the drawing right by the padding. For example, offsetDp 4 at density 2 moves it 8
        // px.
        float px = x + this.offsetDp * this.density;
        String str = this.cachedText;
        // Falls back to the covered text if draw runs before getSize has cached it.
        if (str == null) {
            str = text.subSequence(start, end).toString();
        }

        float height = this.strokeWidthDp * this.density;
        paint.setColor(this.strikeColor);
        paint.setStrokeWidth(height);
        paint.setStyle(Paint.Style.STROKE);
        Paint.FontMetrics strikeMetrics = paint.getFontMetrics();
        // Metrics come from the enlarged bold font set above. Subtracting half the stroke puts the
        // stroke's lower edge on the descent. For example, descent 10 and height 4 give a centre
        // at y+8 and a stroke from y+6 to y+10.
        float py = y + strikeMetrics.descent - height / 2.0F;
        canvas.drawLine(px, py, px + paint.measureText(str), py, paint);

        // Fill style is restored before the text is drawn so the glyphs are not rendered as
        // outlines.
        paint.setStyle(originalStyle);
        paint.setStrokeWidth(originalStrokeWidth);
        paint.setColor(this.textColor);
        canvas.drawText(str, px, y, paint);

        paint.setColor(originalColor);
        paint.setTextSize(originalTextSize);
        paint.setTypeface(originalTypeface);
        paint.setStrokeWidth(originalStrokeWidth);
        paint.setStyle(originalStyle);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (this.cachedText == null) {
            this.cachedText = text.subSequence(start, end).toString();
        }
        float originalTextSize = paint.getTextSize();
        Typeface originalTypeface = paint.getTypeface();

        paint.setTextSize(this.textSizeDp * this.density);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        float actualTextWidth = paint.measureText(this.cachedText);
        // The span's larger bold metrics are copied into the line's metrics so the line is tall
        // enough for them.
        if (fm != null) {
            Paint.FontMetricsInt strikeFm = paint.getFontMetricsInt();
            fm.ascent = strikeFm.ascent;
            fm.descent = strikeFm.descent;
            fm.top = strikeFm.top;
            fm.bottom = strikeFm.bottom;
        }

        paint.setTextSize(originalTextSize);
        paint.setTypeface(originalTypeface);

        // Text width plus padding on both sides. For example, 100 px of text with offsetDp 4 at
        // density 2 gives 116.
        return (int) (actualTextWidth + this.offsetDp * 2 * this.density);
    }
}
