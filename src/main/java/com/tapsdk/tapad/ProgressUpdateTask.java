package com.tapsdk.tapad;

public final class ProgressUpdateTask implements AnimationPlayer.ProgressListener {
    public final AnimationPlayer owner;
    public final float value;

    public ProgressUpdateTask(AnimationPlayer player, float progress) {
        this.owner = player;
        this.value = progress;
    }

    /**
     * Applies a progress value in the range 0 to 1. If no composition is loaded yet, the task
     * queues a copy of itself to run later.
     */
    @Override
    public final void run() {
        AnimationPlayer player = this.owner;
        float progress = this.value;
        AnimationComposition composition = player.composition;
        if (composition == null) {
            player.pendingTasks.add(new ProgressUpdateTask(player, progress));
        } else {
            // The cast truncates the interpolated frame toward zero.
            int frame = (int) InterpolationUtils.lerp(composition.startFrame, composition.endFrame, progress);
            // If the composition was cleared in the meantime, the computed frame is queued instead
            // of applied.
            if (player.composition == null) {
                player.pendingTasks.add(new FrameProgressTask(player, frame));
            } else {
                FrameAnimator animator = player.animator;
                animator.setFrameRange((int) animator.currentFrame, frame);
            }
        }

    }
}
