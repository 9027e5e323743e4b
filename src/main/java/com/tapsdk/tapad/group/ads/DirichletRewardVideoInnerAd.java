/*
 * Base for adapter reward videos. show ends any earlier fallback countdown, starts a new one bound
 * to the activity and host, and then lets the adapter show the ad. RewardVideoHost ends the
 * countdown when the ad closes. Network rewards pass through notifyRewardVerify, whose confirmed
 * flag lets at most one verified reward reach the listener.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.EventDispatcher;
import com.tapsdk.tapad.group.DirichletAdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A reward video from a network adapter. While it shows, a FallbackCountdownController runs for
 * it (from show until the ad closes), so the reward can still be earned on another screen.
 * A reward is confirmed once, by the network or by the fallback countdown.
 */
public abstract class DirichletRewardVideoInnerAd extends DirichletAd {

    /** Hears a confirmed reward; source names who confirmed it. Answers whether it was taken. */
    public interface RewardVerifyListener {
        boolean onRewardVerify(DirichletRewardVideoInnerAd ad, boolean verified, int rewardAmount, String rewardName,
                               int errorCode, String errorMsg, String source);
    }

    /**
     * Set once a verified reward has been passed on, by whichever source confirmed it first.
     */
    public final AtomicBoolean confirmed = new AtomicBoolean(false);
    /**
     * RewardVideoHost sets this when the video reports completion.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public final DirichletAdRequest adSlot;
    public RewardVideoHost host;
    public FallbackCountdownController fallbackController;

    protected DirichletRewardVideoInnerAd(DirichletAdRequest adSlot) {
        this.adSlot = adSlot;
    }

    /** The fallback countdown's settings for this ad. */
    protected abstract AdConfig getFallbackConfig();

    protected abstract void innerShow(Activity activity);

    public void show(Activity activity) {
        // Releasing first means that showing a second time never leaves two countdowns running.
        prepareShow();
        // RewardVideoHost's constructor sets host, so an ad shown through the host always gives
        // the countdown a non-null host.
        fallbackController = new FallbackCountdownController(getFallbackConfig(), activity, host);
        fallbackController.start();
        innerShow(activity);
    }

    /** Ends the running fallback countdown. */
    public void prepareShow() {
        // Calling this with no countdown running does nothing.
        if (fallbackController != null) {
            fallbackController.release();
            fallbackController = null;
        }
    }

    /** Shows the ad again on the first target, unless there is none. */
    public void show(ArrayList<Activity> targets, int index, boolean noTarget) {
        // Unlike show(Activity), this starts no countdown. A noTarget of true, or an index past
        // the end, shows nothing; for example, two targets with index 1 shows on the second.
        if (!noTarget && index < targets.size()) {
            innerShow(targets.get(index));
        }
    }

    /** A network's confirmed reward; it goes on only if no reward was confirmed yet. */
    public void notifyRewardVerify(boolean verified, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // Only a verified reward takes the flag. An unverified result always passes through, and
        // any verified reward after the first is dropped; for example, a network confirming twice
        // returns here on the second call.
        if (verified && !confirmed.compareAndSet(false, true)) {
            return;
        }
        // The listener hears the reward only if it also implements RewardVerifyListener, as
        // RewardVideoHost does. The boolean it answers is ignored here.
        if (getListener() instanceof RewardVerifyListener) {
            ((RewardVerifyListener) getListener()).onRewardVerify(this, verified, rewardAmount, rewardName,
                    errorCode, errorMsg, "network");
        }
    }

    /**
     * Puts the code, source and message into a map and dispatches it as the given event through
     * EventDispatcher's instance.
     */
    public void reportEvent(int event, String code, String source, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("source", source);
        params.put("message", message);
        EventDispatcher.getInstance().dispatch(event, params);
    }
}
