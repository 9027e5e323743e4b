/*
 * Loads drawable resources through AppCompat first, with the framework loader as fallback.
 * getDrawable reads from the caller's own context with an optional theme; getDrawableForContext
 * reads from another context, possibly another package, using that context's theme.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public abstract class ResourceDrawables {

    /**
     * Only ever goes from true to false, the first time AppCompat classes prove missing; volatile
     * so other threads then skip AppCompat too.
     */
    private static volatile boolean useAppCompat = true;

    private static Drawable loadDrawableInternal(@NonNull Context context, @NonNull Context resourceContext, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        try {
            if (useAppCompat) {
                return loadAppCompatDrawable(resourceContext, resId, theme);
            }
        } catch (NoClassDefFoundError e) {
            useAppCompat = false;
        } catch (IllegalStateException e) {
            // An IllegalStateException is tolerated only for another package's resources, which
            // are then loaded with ContextCompat; for the caller's own package it propagates.
            if (!context.getPackageName().equals(resourceContext.getPackageName())) {
                return ContextCompat.getDrawable(resourceContext, resId);
            }
            throw e;
        } catch (Resources.NotFoundException ignored) {
        }
        // Reached when AppCompat is off, its classes are missing, or it throws NotFoundException;
        // a null theme falls back to the resource context's theme.
        return loadFrameworkDrawable(resourceContext, resId, theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable loadFrameworkDrawable(@NonNull Context context, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }

    private static Drawable loadAppCompatDrawable(@NonNull Context context, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        // The wrapper makes AppCompat resolve theme attributes against the given theme.
        if (theme != null) {
            context = new ContextThemeWrapper(context, theme);
        }
        return AppCompatResources.getDrawable(context, resId);
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        return loadDrawableInternal(context, context, resId, theme);
    }

    public static Drawable getDrawableForContext(@NonNull Context originContext, @NonNull Context context, @DrawableRes int resId) {
        return loadDrawableInternal(originContext, context, resId, null);
    }
}
