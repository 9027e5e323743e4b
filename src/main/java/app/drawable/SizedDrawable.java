/*
 * Wraps a drawable with a memory estimate of four bytes per intrinsic pixel; recycle releases
 * nothing.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import engine.Resource;

final class SizedDrawable extends DrawableWrapper {
    private SizedDrawable(@NonNull Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> wrap(@NonNull Drawable drawable) {
        if (drawable != null) {
            return new SizedDrawable(drawable);
        }
        return null;
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>)drawable.getClass();
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getSize() {
        // A 10 by 20 drawable gives 800; an unknown intrinsic size of -1 in one dimension makes
        // the product negative, so it clamps to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }
}
