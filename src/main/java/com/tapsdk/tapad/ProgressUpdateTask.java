/*
 * Moves an AnimationPlayer toward a progress fraction. If no composition is loaded yet, the
 * request is queued and deferred.
 */
package com.tapsdk.tapad;

public final class ProgressUpdateTask implements AnimationPlayer.LazyCompositionTask {
    public final AnimationPlayer player;
    public final float progress;

    public ProgressUpdateTask(AnimationPlayer player, float progress) {
        this.player = player;
        this.progress = progress;
    }

    @Override
    public final void run() {
        AnimationComposition composition = player.composition;
        // With no composition, a copy with the same progress is added to pendingTasks to run
        // later.
        if (composition == null) {
            player.pendingTasks.add(new ProgressUpdateTask(player, progress));
        } else {
            // Interpolates between the composition's start and end frames, then truncates to an
            // int frame.
            int frame = (int) InterpolationUtils.lerp(composition.startFrame, composition.endFrame, progress);
            if (player.composition == null) {
                player.pendingTasks.add(new FrameProgressTask(player, frame));
            } else {
                FrameAnimator animator = player.animator;
                // Sets the animator's range to run from its current frame to the target frame.
                animator.setFrameRange((int) animator.currentFrame, frame);
            }
        }

    }
}
