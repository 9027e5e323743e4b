package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animation renderer's player: its composition (null until loaded), its frame
 * animator, and the tasks waiting for a composition.
 */
public class AnimationPlayer {

    public interface LazyCompositionTask {
        void run();
    }

    public AnimationComposition composition;
    /**
     * Nothing in this stub runs pendingTasks, while Lottie runs them once a composition is set.
     */
    public final List<LazyCompositionTask> pendingTasks = new ArrayList<>();
    public final FrameAnimator animator = new FrameAnimator();
}
