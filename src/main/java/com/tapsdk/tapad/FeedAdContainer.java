/*
 * Tracks the visibility of feed ad views on the main thread. register adds an entry holding the ad
 * and a weak reference to its view, then starts a polling loop. Each pass measures how much of
 * every view is on screen, sorts the entries into visible and invisible sets, and schedules the
 * next pass. The loop stops on its own once the activity is gone or finishing, or no entries
 * remain; register starts it again.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed ads shown in one activity. While it holds ads it checks their views every
 * CHECK_INTERVAL ms and hands the visible entries (at least half on screen) and the others to
 * visibilityListener.
 */
public final class FeedAdContainer<T> {
    public static final long CHECK_INTERVAL = 200L;
    public static final int VISIBLE_PERCENT = 50;

    public interface VisibilityListener {
        void onVisibilityChanged(Set visibleEntries, Set invisibleEntries);
    }

    public static final class VisibleInfo {
        public int visiblePercent;
        public int top;
        public int left;
    }

    public static final class AdEntry {
        public final Object ad;
        public final Reference viewRef;
        public VisibleInfo visibleInfo;

        AdEntry(Object ad, View view) {
            this.ad = ad;
            this.viewRef = new WeakReference<>(view);
        }
    }

    public final WeakReference<Activity> activityRef;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<AdEntry> entries = new CopyOnWriteArrayList<>();
    public VisibilityListener visibilityListener;
    /**
     * True while a check is posted; keeps at most one pending check at a time.
     */
    private boolean checking;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the schedule call at the end of this pass can post the next
            // one.
            checking = false;
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || entries.isEmpty()) {
                return;
            }
            Set<AdEntry> visible = new HashSet<>();
            Set<AdEntry> invisible = new HashSet<>();
            Rect rect = new Rect();
            for (AdEntry entry : entries) {
                View view = (View) entry.viewRef.get();
                if (view == null) {
                    // Entries whose view was garbage collected are dropped; removing while
                    // iterating is allowed because the list iterates over a snapshot.
                    entries.remove(entry);
                    continue;
                }
                int area = view.getWidth() * view.getHeight();
                VisibleInfo info = new VisibleInfo();
                if (area > 0 && view.isShown() && view.getGlobalVisibleRect(rect)) {
                    // Long math avoids overflow on large views. For example, a 200x100 view with
                    // 200x60 on screen gives 100*12000/20000 = 60, which counts as visible.
                    info.visiblePercent = (int) (100L * rect.width() * rect.height() / area);
                    info.top = rect.top;
                    info.left = rect.left;
                }
                entry.visibleInfo = info;
                (info.visiblePercent >= VISIBLE_PERCENT ? visible : invisible).add(entry);
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible, invisible);
            }
            schedule();
        }
    };

    public FeedAdContainer(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Watches the ad's view; one entry per ad. */
    public void register(T ad, View view) {
        // Matching is by identity, so an equal but distinct ad object gets its own entry.
        for (AdEntry entry : entries) {
            if (entry.ad == ad) {
                entries.remove(entry);
            }
        }
        entries.add(new AdEntry(ad, view));
        schedule();
    }

    public void unregister(T ad) {
        for (AdEntry entry : entries) {
            if (entry.ad == ad) {
                entries.remove(entry);
            }
        }
    }

    private void schedule() {
        if (!checking) {
            checking = true;
            handler.postDelayed(check, CHECK_INTERVAL);
        }
    }

    public void release() {
        // Cancels the pending pass but keeps the entries, so a later register resumes polling.
        handler.removeCallbacks(check);
        checking = false;
    }
}
