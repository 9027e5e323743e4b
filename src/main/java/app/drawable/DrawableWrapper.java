/*
 * Holds a non-null Drawable as a resource that hands out fresh copies and can get bitmap pixels
 * ready for drawing ahead of use.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import bitmap.BitmapBackedDrawable;

import checks.Preconditions;

import engine.Initializable;
import engine.Resource;

public abstract class DrawableWrapper implements Resource<Drawable>, Initializable {
    protected final Drawable drawable;
    public DrawableWrapper(@NonNull Drawable drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    @NonNull
    public final Drawable get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Without a constant state no copy can be made, so every caller gets the same instance and
        // shares its bounds and state.
        if (constantState == null) {
            return drawable;
        }
        return constantState.newDrawable();
    }

    @Override
    public void initialize() {
        // Other drawable kinds have nothing to prepare.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable)drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof BitmapBackedDrawable) {
            ((BitmapBackedDrawable) drawable).getBitmap().prepareToDraw();
        }
    }
}
