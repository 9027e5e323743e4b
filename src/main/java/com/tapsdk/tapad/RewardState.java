/*
 * Built once per play from the ad, the load request and the verifier, and shared with no locking.
 * The constructor sets remainingTime to the full duration and fills milestones with every whole
 * second from 0 up to that duration.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Collection;
import java.util.HashSet;

/**
 * The play state of a reward page: time left, the whole seconds whose progress is still to be
 * reported, and whether the reward was asked for and the play completed (state 2).
 */
public final class RewardState {
    public long remainingTime;
    public final long totalDuration;
    public final Collection<Long> milestones = new HashSet<>();
    public boolean finished;
    public boolean rewardRequested;
    public boolean completed;
    public int state;
    public final AdInfo adInfo;
    public final AdRequest request;
    public final RewardVerifier requester;
    public final Callback callback;

    public interface Callback {
        void onComplete();

        void onProgress(long remaining);
    }

    public RewardState(AdInfo adInfo, AdRequest request, long totalDuration, RewardVerifier requester, Callback callback) {
        this.adInfo = adInfo;
        this.request = request;
        this.totalDuration = totalDuration;
        this.remainingTime = totalDuration;
        this.requester = requester;
        this.callback = callback;
        // Milestones are in milliseconds at 1000 ms steps and include 0, so 5500 ms gives the six
        // values 0, 1000 and so on up to 5000; a negative duration leaves the set empty.
        for (long ms = 0; ms <= totalDuration; ms += 1000L) {
            milestones.add(ms);
        }
    }
}
