/*
 * Keeps one RewardState, fixed at construction, for the CountdownTimer's ticks to work on.
 */
package com.tapsdk.tapad;

/**
 * The reward page's listener on its CountdownTimer: the state each tick updates.
 */
public final class RewardTickListener implements CountdownTimer.TickListener {
    public final RewardState rewardState;

    public RewardTickListener(RewardState rewardState) {
        this.rewardState = rewardState;
    }
}
