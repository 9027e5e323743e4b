/*
 * Lets a caller reach the bitmap behind a drawable through one getter.
 */
package bitmap;

import android.graphics.Bitmap;

/** A drawable that draws from a bitmap it holds. */
public interface BitmapBackedDrawable {
    Bitmap getBitmap();
}
