/*
 * In ResourceDrawablesTest, SizedDrawable.wrap makes one for a Drawable, and each get returns a
 * different object.
 */
package engine;

import androidx.annotation.NonNull;

/** A loaded resource: its value, its class, its size in bytes, and how it is released. */
public interface Resource<Z> {
    @NonNull
    Class<Z> getResourceClass();

    @NonNull
    Z get();

    int getSize();

    void recycle();
}
