package com.tapsdk.tapad;

/**
 * Stand-in for the animation renderer's task that ends the frame range at a frame; while no
 * composition is loaded it waits among the player's pending tasks.
 */
public final class FrameProgressTask implements AnimationPlayer.LazyCompositionTask {
    private final AnimationPlayer player;
    private final int frame;

    public FrameProgressTask(AnimationPlayer player, int frame) {
        this.player = player;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (player.composition == null) {
            player.pendingTasks.add(new FrameProgressTask(player, frame));
        } else {
            // Lottie's setMaxFrame keeps the range's minimum and ends the range at the frame plus
            // 0.99.
            player.animator.setFrameRange((int) player.animator.currentFrame, frame);
        }
    }
}
