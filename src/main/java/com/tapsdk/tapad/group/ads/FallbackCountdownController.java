/*
 * Shows a countdown button as a full-screen overlay on the decor view of the front activity other
 * than the initial one. Time counts only while that host activity is resumed. Once the configured
 * seconds pass, a tap on the button confirms the reward and shows the inner ad again. start()
 * registers for lifecycle callbacks, attaches the overlay (or queues CountdownTask retries) and
 * posts tickTask, which reruns every 16 ms until the threshold. The lifecycle callbacks pause,
 * resume or re-attach the overlay, and destroying the host calls release(). start and release
 * repost themselves onto the main looper, where the handler tasks and lifecycle callbacks also
 * run.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.ActivityChecker;
import com.tapsdk.tapad.ActivityTracker;
import com.tapsdk.tapad.ActivityValidator;
import com.tapsdk.tapad.AdManager;
import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.CountdownButton;
import com.tapsdk.tapad.FallbackCountdownView;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FallbackCountdownController implements Application.ActivityLifecycleCallbacks {

    public interface AdHost {

    }

    /**
     * Delays after which start() retries attaching the overlay. All three are posted together and
     * measured from the same moment, not chained one after another.
     */
    public static final long[] RETRY_DELAYS_MS = {150L, 500L, 1_000L};

    public final AdConfig config;

    public final AdHost host;

    /**
     * Activity current at construction. Every check that picks an overlay host, a tracked activity
     * or a show target leaves it out.
     */
    public final WeakReference<Activity> initialActivity;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Activity that hosts the overlay. It is set only after the overlay is attached, and the
     * pause, resume and destroy callbacks match against it.
     */
    public WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    /**
     * Distinct non-initial activities seen by the lifecycle callbacks or showOverlay, used as
     * extra show targets when the reward is confirmed.
     */
    public final ArrayList<WeakReference<Activity>> visibleActivities = new ArrayList<>();

    public TouchForwardLayout overlay;

    public FallbackCountdownView countdownView;

    /**
     * True while time is not accumulating. It starts true so the first resume can start the clock,
     * and it stays true once finished.
     */
    public boolean paused = true;

    public boolean finished;

    public boolean destroyed;

    /**
     * Milliseconds summed over completed resumed spans. getElapsedMillis adds the current span
     * while not paused.
     */
    public long accumulatedElapsed;

    /**
     * elapsedRealtime at the last resume. This clock keeps counting through deep sleep and is not
     * moved by wall-clock changes.
     */
    public long resumedAt;

    public int pauseCount;

    /**
     * One-shot guards, so event 99 and event 100 are each reported at most once per controller.
     */
    public boolean rewardNotified;

    public boolean completedNotified;

    public FallbackCountdownController(@NonNull final AdConfig config,
                                       @Nullable final Activity activity,
                                       @NonNull final RewardVideoHost host) {
        this.config = config;
        this.host = host;
        initialActivity = new WeakReference<Activity>(activity);
    }

    public final void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
            return;
        }
        if (destroyed) {
            return;
        }

        if (AppContextHolder.context instanceof Application) {
            ((Application) AppContextHolder.context).registerActivityLifecycleCallbacks(this);
        }

        // A zero or negative duration means there is no countdown. Mark it finished at once so the
        // button can be tapped right away.
        if (config.countdownSeconds <= 0D) {
            finished = true;
            paused = true;
        }

        // No usable activity yet, so queue three CountdownTask retries. Once any retry attaches
        // the overlay, the later ones stop early.
        if (!showOverlay()) {
            for (final long retryDelay : RETRY_DELAYS_MS) {
                mainHandler.postDelayed(new CountdownTask(this), retryDelay);
            }
            return;
        }

        if (finished) {
            refreshCountdown();
            notifyCompleted();
            notifyReward();
            return;
        }

        // Start the clock. Removing tickTask before posting it leaves a single pending tick.
        if (!destroyed && !finished && paused) {
            paused = false;
            resumedAt = SystemClock.elapsedRealtime();
            mainHandler.removeCallbacks(tickTask);
            mainHandler.post(tickTask);
        }
    }

    public final void release() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
            return;
        }
        if (destroyed) {
            return;
        }

        // Set before teardown so a repeated call and every callback that checks destroyed stop
        // early.
        destroyed = true;

        try {
            if (AppContextHolder.context instanceof Application) {
                ((Application) AppContextHolder.context).unregisterActivityLifecycleCallbacks(this);
            }
        } catch (Exception ignored) {

        }

        // Drops every queued tickTask, CountdownTask retry and reposted start on this handler.
        mainHandler.removeCallbacksAndMessages(null);

        if (overlay != null) {
            try {
                final ViewGroup parent = (ViewGroup) overlay.getParent();
                if (parent != null) {
                    parent.removeView(overlay);
                }
            } catch (Exception ignored) {

            }
        }

        overlay = null;
        countdownView = null;
        visibleActivities.clear();
    }

    /**
     * Example: 5.0 seconds gives 5000 ms. 0.0004 seconds rounds to 0 and is raised to 1 ms, so a
     * positive duration never gives a zero threshold.
     */
    public final long getThresholdMillis() {
        if (config.countdownSeconds <= 0D) {
            return 0L;
        }
        return Math.max(1L, Math.round(config.countdownSeconds * 1_000D));
    }

    /**
     * While paused, accumulatedElapsed already holds the total. While running, the span since
     * resumedAt is added: 2000 ms accumulated and a resume 1500 ms ago give 3500.
     */
    public final long getElapsedMillis() {
        if (paused || destroyed) {
            return accumulatedElapsed;
        }
        return accumulatedElapsed + (SystemClock.elapsedRealtime() - resumedAt);
    }

    public final float getProgress() {
        if (config.countdownSeconds <= 0D) {
            return 1F;
        }

        final long thresholdMillis = getThresholdMillis();
        if (thresholdMillis <= 0L) {
            return 1F;
        }
        // Clamped to the range 0 to 1. For example, 3500 of 5000 ms gives 0.7.
        return Math.max(0F, Math.min((float) getElapsedMillis() / (float) thresholdMillis, 1F));
    }

    public final void refreshCountdown() {
        if (countdownView == null) {
            return;
        }

        final Activity activeActivity = foregroundActivity.get();
        if (!ActivityValidator.isInvalid(activeActivity)) {
            // Uses the host activity's top inset, or -1 when that activity is no longer valid.
            countdownView.update(getRemainingSeconds(), getProgress(), finished, getTopInset(activeActivity));
        } else {
            countdownView.update(getRemainingSeconds(), getProgress(), finished, -1);
        }
    }

    private int getRemainingSeconds() {
        // Rounded up, so the display never shows 0 before time is fully up: 4001 ms left gives 5,
        // 4000 gives 4, and 0 gives 0.
        final long remainingMillis = Math.max(getThresholdMillis() - getElapsedMillis(), 0L);
        if (remainingMillis <= 0L) {
            return 0;
        }
        return (int) Math.ceil(remainingMillis / 1_000D);
    }

    public final boolean showOverlay() {
        AdManager.getInstance();
        // Prefer the tracker's current activity, skipping ignored ones. If that is unusable or is
        // the initial activity, fall back to the last overlay host, and give up if that fails the
        // same check.
        Activity current = ActivityTracker.getInstance().currentActivity.get();
        if (ActivityChecker.isIgnored(current)) {
            current = null;
        }
        if (ActivityValidator.isInvalid(current) || current == initialActivity.get()) {
            current = foregroundActivity.get();
            if (ActivityValidator.isInvalid(current) || current == initialActivity.get()) {
                current = null;
            }
        }

        if (ActivityValidator.isInvalid(current)) {
            return false;
        }

        trackActivity(current);

        // 目标 Activity 上已有浮层时直接复用
        Activity currentActivity = foregroundActivity.get();
        if (overlay != null && currentActivity == current) {
            return true;
        }

        // Otherwise detach the old overlay from its previous activity before building a new one on
        // the chosen activity.
        if (overlay != null) {
            try {
                final ViewGroup parent = (ViewGroup) overlay.getParent();
                if (parent != null) {
                    parent.removeView(overlay);
                }
            } catch (Exception ignored) {

            }
            overlay = null;
            countdownView = null;
        }

        final View decorView = current.getWindow() != null ? current.getWindow().getDecorView() : null;
        if (!(decorView instanceof ViewGroup)) {
            return false;
        }

        // Full-screen, non-clickable container that does not clip, so the button's negative
        // margins do not cut it off. Touches outside the button pass through, as
        // TouchForwardLayout describes.
        final TouchForwardLayout container = new TouchForwardLayout(current);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setClickable(false);
        container.setClipChildren(false);
        container.setClipToPadding(false);

        final FallbackCountdownView countdown = new FallbackCountdownView(current, config.style);

        countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the countdown has finished, and nothing after release.
                if (!finished || destroyed) {
                    return;
                }
                RewardVideoHost host = (RewardVideoHost) FallbackCountdownController.this.host;
                // ownership gate：当前 owner 不是本 controller 时直接拒绝
                DirichletRewardVideoInnerAd wrapper = host.innerAd;
                if (FallbackCountdownController.this != wrapper.fallbackController) {
                    return;
                }
                // compareAndSet lets the reward be confirmed at most once across every controller
                // that shares this inner ad.
                if (!wrapper.confirmed.compareAndSet(false, true)) {
                    return;
                }

                // Event 101 is reported before the listener runs. Event 102 follows only when
                // onRewardVerify returns true.
                wrapper.reportEvent(101, "", "fallback_countdown", "");
                int rewardAmount = 0;
                String rewardName = "";
                if (wrapper.adSlot != null) {
                    rewardAmount = wrapper.adSlot.rewardAmount;
                    rewardName = wrapper.adSlot.rewardName;
                }
                boolean consumed = false;
                if (wrapper.getListener() instanceof DirichletRewardVideoInnerAd.RewardVerifyListener) {
                    consumed = ((DirichletRewardVideoInnerAd.RewardVerifyListener) wrapper.getListener()).onRewardVerify(
                            wrapper, true, rewardAmount, rewardName, 0, "", "fallback_countdown");
                }
                if (consumed) {
                    wrapper.reportEvent(102, "", "fallback_countdown", "");
                }

                // Build the show targets in priority order: the overlay host, then the tracker's
                // current activity, then each tracked visible activity. The initial activity and
                // duplicates are left out.
                final ArrayList<Activity> targets = new ArrayList<Activity>();
                final Activity currentTarget = foregroundActivity.get();
                if (!ActivityValidator.isInvalid(currentTarget) && currentTarget != initialActivity.get()) {
                    boolean exists = false;
                    for (Activity target : targets) {
                        if (target == currentTarget) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        targets.add(currentTarget);
                    }
                }
                AdManager.getInstance();
                Activity bestActivity = ActivityTracker.getInstance().currentActivity.get();
                if (ActivityChecker.isIgnored(bestActivity)) {
                    bestActivity = null;
                }
                if (!ActivityValidator.isInvalid(bestActivity) && bestActivity != initialActivity.get()) {
                    boolean exists = false;
                    for (Activity target : targets) {
                        if (target == bestActivity) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        targets.add(bestActivity);
                    }
                }
                // Loops over a copy of the list rather than visibleActivities itself.
                final ArrayList<WeakReference<Activity>> snapshot = new ArrayList<WeakReference<Activity>>(visibleActivities);
                for (final WeakReference<Activity> ref : snapshot) {
                    final Activity tracked = ref.get();
                    if (!ActivityValidator.isInvalid(tracked)
                            && tracked != initialActivity.get()) {
                        boolean exists = false;
                        for (Activity target : targets) {
                            if (target == tracked) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            targets.add(tracked);
                        }
                    }
                }
                wrapper.prepareShow();
                wrapper.show(targets, 0, targets.isEmpty());
            }
        });

        final int topInset = getTopInset(current);
        // Button size is the content size plus the outer padding on both sides.
        final int buttonWidth = countdown.getOuterPadding() * 2 + countdown.button.getContentWidth();
        final int buttonHeight = countdown.getOuterPadding() * 2 + countdown.button.getContentHeight();
        final int gravity = Gravity.TOP | Gravity.RIGHT;
        final FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(
                buttonWidth,
                buttonHeight,
                gravity);
        // Pulls the padding back up so the visible content sits at topInset, clamped at 0. For
        // example, an inset of 300 px with 20 px padding gives 280.
        buttonLp.topMargin = Math.max(0, topInset - countdown.getOuterPadding());

        // 样式 "B" 且未展开时按钮额外向右偏移 10dp
        final CountdownButton button = countdown.button;
        // Always reduced by the outer padding. For style "B" while collapsed, it is reduced by
        // 10 dp more.
        buttonLp.rightMargin = -(button.expanded || !"B".equals(button.style)
                ? 0
                : UIUtils.dp2px(button.getContext(), 10F)) - countdown.getOuterPadding();
        container.addView(countdown, buttonLp);
        final int initialRemain = getRemainingSeconds();
        countdown.update(initialRemain, getProgress(), finished, topInset);

        // The anchor is the only child that receives touches forwarded by the container.
        container.anchor = countdown;
        ((ViewGroup) decorView).addView(container);

        // The host is recorded only after attaching, so the reuse check above matches this
        // activity on the next call.
        foregroundActivity = new WeakReference<Activity>(current);

        overlay = container;
        countdownView = countdown;

        refreshCountdown();
        // Reports event 99 the first time an overlay is shown, even if the countdown has not
        // finished.
        notifyReward();
        return true;
    }

    void notifyReward() {
        if (rewardNotified) {
            return;
        }

        rewardNotified = true;
        final RewardVideoHost host = (RewardVideoHost) FallbackCountdownController.this.host;
        host.innerAd.reportEvent(99, "", "", "");
    }

    void notifyCompleted() {
        if (completedNotified) {
            return;
        }
        completedNotified = true;
        final RewardVideoHost host = (RewardVideoHost) FallbackCountdownController.this.host;
        // Event 100 is skipped when the inner ad has already marked itself completed. The guard
        // flag is set either way.
        if (!host.innerAd.completed.get()) {
            host.innerAd.reportEvent(100, "", "", "");
        }
    }

    @Override
    public final void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public final void onActivityResumed(@NonNull final Activity activity) {
        trackActivity(activity);
        // Resuming the host restarts the clock. Resuming another activity moves the overlay there
        // only when no overlay is attached.
        if (foregroundActivity.get() == activity) {
            if (!destroyed && !finished && paused) {
                paused = false;
                resumedAt = SystemClock.elapsedRealtime();
                mainHandler.removeCallbacks(tickTask);
                mainHandler.post(tickTask);
            }
            return;
        }

        if (overlay == null && showOverlay()) {
            if (finished) {
                refreshCountdown();
                notifyCompleted();
                notifyReward();
            } else if (!destroyed && !finished && paused) {
                paused = false;
                resumedAt = SystemClock.elapsedRealtime();
                mainHandler.removeCallbacks(tickTask);
                mainHandler.post(tickTask);
            }
        }
    }

    @Override
    public final void onActivityPaused(@NonNull final Activity activity) {
        // Only the host's pause stops the clock. The running span is folded into
        // accumulatedElapsed so getElapsedMillis reports the full total while paused.
        if (foregroundActivity.get() != activity || destroyed || paused || finished) {
            return;
        }

        accumulatedElapsed += SystemClock.elapsedRealtime() - resumedAt;
        paused = true;
        pauseCount += 1;
        mainHandler.removeCallbacks(tickTask);
        refreshCountdown();
    }

    @Override
    public final void onActivityStarted(@NonNull final Activity activity) {
        trackActivity(activity);
    }

    @Override
    public final void onActivityStopped(@NonNull final Activity activity) {
        
    }

    @Override
    public final void onActivityDestroyed(@NonNull final Activity activity) {
        // Destroying the host tears down the whole controller. Destroying any other activity is
        // ignored.
        if (foregroundActivity.get() == activity) {
            release();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
    }

    /**
     * Skips invalid, initial and already tracked activities. Matching compares identity through
     * the weak references.
     */
    public final void trackActivity(@Nullable final Activity activity) {
        if (ActivityValidator.isInvalid(activity)
                || activity == initialActivity.get()) {
            return;
        }

        for (final WeakReference<Activity> ref : visibleActivities) {
            if (ref.get() == activity) {
                return;
            }
        }

        visibleActivities.add(new WeakReference<Activity>(activity));
    }

    public static int getTopInset(@Nullable final Activity activity) {
        // The base offset is 100 dp. The status bar height is added from the root window insets,
        // or from the system status_bar_height dimension when the insets are not yet available. An
        // invalid activity gets only the 100 dp.
        final int fallbackTopPadding = UIUtils.dp2px(activity, 100F);
        if (ActivityValidator.isInvalid(activity)) {
            return fallbackTopPadding;
        }

        int statusBarHeight = 0;
        if (activity.getWindow() != null) {
            final View currentDecor = activity.getWindow().getDecorView();
            WindowInsets insets;
            if (currentDecor != null && (insets = currentDecor.getRootWindowInsets()) != null) {
                statusBarHeight = Math.max(insets.getSystemWindowInsetTop(), 0);
            } else {
                final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    try {
                        statusBarHeight = Math.max(activity.getResources().getDimensionPixelSize(resourceId), 0);
                    } catch (Exception ignored) {

                    }
                }
            }
        }

        return fallbackTopPadding + statusBarHeight;
    }

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }

            refreshCountdown();
            // Before the threshold, rerun about every 16 ms while running. A pause stops the loop,
            // and the next resume reposts it.
            if (finished || getElapsedMillis() < getThresholdMillis()) {
                if (!paused) {
                    mainHandler.postDelayed(this, 16L);
                }
                return;
            }

            if (!destroyed && !finished) {
                finished = true;
                // Once paused, getElapsedMillis returns only accumulatedElapsed, which can still
                // be short of the threshold. Raising it to the threshold makes the final frame
                // show 0 seconds and full progress.
                accumulatedElapsed = Math.max(accumulatedElapsed, getThresholdMillis());
                paused = true;
                mainHandler.removeCallbacks(tickTask);

                refreshCountdown();
                notifyCompleted();
            }
        }
    };

    /**
     * Full-screen layer that lets touches fall through to the activity, except gestures that start
     * on the countdown pill. Those it forwards to the anchor in the anchor's own coordinates.
     */
    public static final class TouchForwardLayout extends FrameLayout {

        public View anchor;

        public boolean insideTouch;

        public TouchForwardLayout(@NonNull final Activity activity) {
            super(activity);
        }

        @Override
        public final boolean dispatchTouchEvent(final MotionEvent ev) {
            if (anchor != null && ev != null) {
                final int action = ev.getActionMasked();

                // The hit test runs only on ACTION_DOWN. Its result holds for the rest of the
                // gesture until UP or CANCEL.
                if (action == MotionEvent.ACTION_DOWN) {

                    final float x = ev.getX();
                    final float y = ev.getY();
                    int clickWidth = anchor.getWidth();
                    int clickHeight = anchor.getHeight();
                    final int left;
                    final int top;
                    final int expand;
                    // For the countdown view, the hit area is the pill. It runs from padding plus
                    // inset to padding plus inset plus pill width, is 32 dp tall when expanded or
                    // 30 dp when collapsed, and grows 8 dp on each side.
                    if (anchor instanceof FallbackCountdownView) {
                        FallbackCountdownView cv = (FallbackCountdownView) anchor;
                        // 可点击区域四周外扩 8dp
                        expand = UIUtils.dp2px(cv.button.getContext(), 8F);
                        left = cv.getOuterPadding() + cv.button.getInset();
                        top = cv.getOuterPadding() + cv.button.getInset();
                        clickWidth = cv.getOuterPadding() + (cv.button.getInset() + cv.button.getPillWidth());
                        int pillHeight = UIUtils.dp2px(cv.button.getContext(), cv.button.expanded ? 32F : 30F);
                        clickHeight = cv.getOuterPadding() + (cv.button.getInset() + pillHeight);
                    } else {
                        left = 0;
                        top = 0;
                        expand = 0;
                    }

                    final boolean inside =
                            x >= anchor.getLeft() + left - expand
                                    && x <= anchor.getLeft() + clickWidth + expand
                                    && y >= anchor.getTop() + top - expand
                                    && y <= anchor.getTop() + clickHeight + expand;
                    insideTouch = inside;
                }

                // Returning false lets the touch reach the views beneath this overlay.
                if (!insideTouch) {
                    return false;
                }

                // Copies the event and shifts it into the anchor's local coordinates. The copy is
                // recycled after dispatch.
                final MotionEvent localEvent = MotionEvent.obtain(ev);
                localEvent.offsetLocation(-anchor.getLeft(), -anchor.getTop());
                final boolean handled = anchor.dispatchTouchEvent(localEvent);
                localEvent.recycle();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    insideTouch = false;
                }
                return handled;
            }
            return false;
        }
    }
}
