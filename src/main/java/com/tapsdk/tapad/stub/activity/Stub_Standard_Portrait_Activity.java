/*
 * Runs a rewarded video page that counts down the ad's incentive time only while the page is
 * resumed, and reports show, valid show, reward, completion, clicks and close to the callback
 * found under the intent's "c_id". onCreate binds the layout and wires a RewardState fed by the
 * CountdownTimer's ticks; RewardState calls back onProgress and onComplete, and its RewardVerifier
 * calls onRewardVerified. onResume and onPause start and stop the timer, and close() stops
 * everything before finishing. The accelerate tip task and the notification's close behaviour come
 * from two overridable hooks.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.tapad.AccelerateTipHideTask;
import com.tapsdk.tapad.AdActionHandler;
import com.tapsdk.tapad.AdComponentCache;
import com.tapsdk.tapad.AdEventHandler;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.AdInteractionUtils;
import com.tapsdk.tapad.DownloadPresenter;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.ButtonTextResolver;
import com.tapsdk.tapad.ClickInfo;
import com.tapsdk.tapad.CloseEvent;
import com.tapsdk.tapad.CountdownTimer;
import com.tapsdk.tapad.NotificationClickHandler;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.ResultHolder;
import com.tapsdk.tapad.RewardAdPresenter;
import com.tapsdk.tapad.RewardState;
import com.tapsdk.tapad.RewardTickListener;
import com.tapsdk.tapad.RewardVerifier;
import com.tapsdk.tapad.ShowEvent;
import com.tapsdk.tapad.ValidShowEvent;
import com.tapsdk.tapad.VideoPageViews;
import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The reward video screen (portrait): the ad's creative, the seconds left, a close button, the
 * accelerate tip (hidden after a while), a notification bar and the ad's button. It plays for the
 * ad's incentive time, reporting to the callback registered under "c_id": show, valid show a
 * second later, the reward once the ad server verifies it, completion, clicks, and on close a
 * skip when the play had not completed.
 */
public class Stub_Standard_Portrait_Activity extends Activity
        implements RewardState.Callback, RewardVerifier.Listener, AdActionHandler {
    /**
     * Delay before the one-shot tip task runs on tipTimer; java.util.Timer runs it on its own
     * background thread, not the main thread.
     */
    public static final long ACCELERATE_TIP_MS = 3000L;

    public AdComponentCache.RewardAdInteractionCallback callback;
    public AdInfo adInfo;
    public AdRequest request;
    public final VideoPageViews views = new VideoPageViews();
    public NotificationFrameLayout notification;
    public TextView countdownView;
    public View closeView;
    public CountdownTimer countdownTimer;
    public RewardState rewardState;
    public final Timer tipTimer = new Timer();
    public boolean shown;
    public boolean rewarded;

    /**
     * Reacts to event 16, the one the default closeListener() sends, by hiding the notification
     * bar; other events are ignored.
     */
    public final AdEventHandler adEventHandler = (activity, event) -> {
        if (event == 16) {
            notification.setVisibility(View.GONE);
        }
    };

    /**
     * Posted on countdownView one second after the first resume; close() and onDestroy() remove
     * it, so a page closed within that second never reports a valid show.
     */
    private final Runnable validShow = () -> {
        if (callback != null) {
            callback.onAdValidShow(new ValidShowEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = AdComponentCache.callbacks.get(getIntent().getIntExtra("c_id", Integer.MIN_VALUE));
        adInfo = getIntent().getParcelableExtra("data");
        request = getIntent().getParcelableExtra("request");
        setContentView(R.layout.tapad_reward_activity);
        views.rootLayout = findViewById(R.id.tapad_reward_root);
        views.coverImage = findViewById(R.id.tapad_reward_creative);
        views.buttonText = findViewById(R.id.tapad_reward_button);
        countdownView = findViewById(R.id.tapad_reward_countdown);
        closeView = findViewById(R.id.tapad_reward_close);
        notification = findViewById(R.id.tapad_reward_notification);

        RewardAdPresenter presenter = new RewardAdPresenter(this, adInfo, this);
        notification.setOnNotificationClickListener(new NotificationClickHandler(presenter));
        // closeListener() is a hook called during onCreate, so a subclass's override is the one
        // installed.
        notification.setCloseListener(closeListener());
        views.buttonText.setText(AdInteractionUtils.getButtonText(adInfo, false));
        views.buttonText.setOnClickListener(v -> onAdClick(this, adInfo, presenter.getTrackingExtras(), "button"));
        closeView.setOnClickListener(v -> close("close_button"));

        // Duration in milliseconds: an incentiveTime of 30 gives 30000; the long literal keeps the
        // product in long arithmetic.
        countdownTimer = new CountdownTimer(adInfo.incentiveTime * 1000L);
        rewardState = new RewardState(adInfo, request, countdownTimer.duration, new RewardVerifier(this), this);
        countdownTimer.listener = new RewardTickListener(rewardState);
        onProgress(countdownTimer.remaining);
        // Scheduled once per page; onDestroy cancels tipTimer, so the task is dropped if the page
        // is destroyed before it runs.
        tipTimer.schedule(accelerateTipTask(), ACCELERATE_TIP_MS);
    }

    /** Hides the accelerate tip; the landscape screen uses its own task. */
    protected TimerTask accelerateTipTask() {
        return new AccelerateTipHideTask(this);
    }

    protected NotificationFrameLayout.CloseListener closeListener() {
        return () -> adEventHandler.onEvent(this, 16);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shown keeps show reporting and the valid-show post to the first resume only, so
        // returning from a clicked ad does not report them again.
        if (!shown) {
            shown = true;
            if (callback != null) {
                callback.onAdShow(new ShowEvent());
            }
            countdownView.postDelayed(validShow, 1000L);
        }
        // The countdown runs only while the screen is in front.
        if (!rewardState.completed) {
            // Restarting clears stopped and posts the timer one tick interval ahead; once the
            // reward state is completed the timer is not restarted.
            countdownTimer.stopped = false;
            countdownTimer.running = true;
            countdownTimer.handler.postDelayed(countdownTimer, countdownTimer.tickInterval);
        }
    }

    @Override
    protected void onPause() {
        // Stopping here pairs with the restart in onResume, so time spent behind another screen or
        // app does not count toward the incentive time.
        countdownTimer.stopped = true;
        countdownTimer.handler.removeCallbacks(countdownTimer);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() so it reports skip and close like the close button instead of
        // finishing silently.
        close("back");
    }

    @Override
    protected void onDestroy() {
        countdownView.removeCallbacks(validShow);
        // Timer.cancel() drops any task not yet run and ends the timer's thread; the countdown
        // itself was already stopped by onPause or close().
        tipTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onProgress(long remaining) {
        // Rounds milliseconds up to whole seconds: 2001 shows 3, 2000 shows 2, 1 shows 1 and 0
        // shows 0, so the display reaches 0 only when no time is left.
        countdownView.setText(String.valueOf((remaining + 999L) / 1000L));
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            callback.onPlayComplete();
        }
    }

    @Override
    public void onRewardVerified(ResultHolder result) {
        // rewarded lets the reward reach the callback at most once per page; unverified results,
        // or any result arriving with no callback, leave it unset.
        if (result.verified && !rewarded && callback != null) {
            rewarded = true;
            callback.onRewardVerify(result.rewardAmount, result.rewardName);
        }
    }

    /** Downloads the app of a download ad that was clicked here. */
    private DownloadPresenter downloadPresenter;

    /** The ad's button as the presenter's view: the progress, then the state the presenter reports. */
    private final DownloadPresenter.DownloadView buttonView = new DownloadPresenter.DownloadView() {
        // Every download state, progress included, re-resolves the button text from the presenter
        // and the ad; the progress argument itself is not used here.
        @Override public void onIdle() { showDownload(); }
        @Override public void onProgress(int progress) { showDownload(); }
        @Override public void onFailed() { showDownload(); }
        @Override public void onPackageChanged() { showDownload(); }
        @Override public void onOpened() { showDownload(); }
        @Override public void onInstallSuccess() { showDownload(); }
        @Override public void onDownloadFailed() { showDownload(); }
    };

    private void showDownload() {
        views.buttonText.setText(new ButtonTextResolver(this, downloadPresenter, adInfo).resolveText());
    }

    /** A click on the page: the ad's own click handling, then the callback. */
    @Override
    public void onAdClick(Activity activity, AdInfo adInfo, Map<String, Object> extras, String source) {
        // Clicks from "notification" use click area 16, the button and every other source use 0;
        // the same number goes to handleClick and to ClickInfo.
        int clickArea = "notification".equals(source) ? 16 : 0;
        // The presenter is made on the first click of a download ad and reused afterwards; for
        // other ads it stays null and handleClick receives null.
        if (downloadPresenter == null && AdInteractionUtils.isDownloadInteraction(adInfo)) {
            downloadPresenter = new DownloadPresenter(activity, buttonView, adInfo, AdFormat.RewardedAd);
        }
        AdInteractionUtils.handleClick(activity, adInfo, downloadPresenter, clickArea, true, false, AdFormat.RewardedAd);
        if (callback != null) {
            ClickInfo.Builder builder = new ClickInfo.Builder(clickArea);
            builder.area = source;
            ClickInfo info = new ClickInfo(builder);
            info.extras.putAll(extras);
            callback.onAdClick(info);
        }
    }

    /** Closes the page; a close before the play completed is a skip. */
    public void close(String closeArea) {
        countdownView.removeCallbacks(validShow);
        countdownTimer.stopped = true;
        countdownTimer.handler.removeCallbacks(countdownTimer);
        if (callback != null) {
            // Completion decides the skip: closing at 10 of 30 seconds reports onSkip then
            // onAdClose, closing after the play completed reports only onAdClose.
            if (!rewardState.completed) {
                callback.onSkip();
            }
            callback.onAdClose(new CloseEvent("user_manual", closeArea));
        }
        finish();
    }
}
