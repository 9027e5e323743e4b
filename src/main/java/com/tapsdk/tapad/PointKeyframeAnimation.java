/*
 * Holds point keyframes and, on createAnimation, builds a PointKeyframe animation over the same
 * keyframe list.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.ArrayList;

public final class PointKeyframeAnimation extends AnimatableKeyframeValue<PointF, PointF> {

  public PointKeyframeAnimation(ArrayList keyframes) {
    super(keyframes);
  }

  @Override public final BaseKeyframeAnimation<PointF, PointF> createAnimation() {
    return new PointKeyframe(keyframes);
  }
}
