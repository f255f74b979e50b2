/*
 * Animates a ProgressBar by setting, on each frame of the animation, a progress value that moves
 * linearly from a start value to an end value.
 */
package com.welmelio.wazypark.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a ProgressBar's progress from one value to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {

  private ProgressBar mProgressBar;
  private float mFrom;
  private float mTo;

  public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
    mProgressBar = progressBar;
    mFrom = from;
    mTo = to;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    // With mFrom 10 and mTo 50, an interpolatedTime of 0.5 sets 30. The int cast drops any
    // fraction before setProgress.
    mProgressBar.setProgress((int) (mFrom + (mTo - mFrom) * interpolatedTime));
  }
}
