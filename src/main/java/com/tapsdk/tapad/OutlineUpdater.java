/*
 * A one-method callback that asks the implementer to refresh the given view's outline.
 */
package com.tapsdk.tapad;

import android.view.View;

public interface OutlineUpdater {
    void invalidateOutline(View view);
}
