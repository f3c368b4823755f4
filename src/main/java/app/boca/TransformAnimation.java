/*
 * Animation that drives the camera zoom instead of a view. On each frame it writes a value
 * interpolated between fromScale and toScale into activity.pendingZoom, which is why the
 * Transformation is left untouched.
 */
package app.boca;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 照相对焦缩放动画
 */
class TransformAnimation extends Animation {
  private float fromScale = 1.0f;
  private float toScale = 1.0f;
  final TakePictureActivity activity;
  
  public TransformAnimation(TakePictureActivity activity){
	  this.activity = activity;
	  this.setFillAfter(true);
  }
  
  public void setRange(float from, float to){
    fromScale = from;
    toScale = to;
  }
  
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
	  // The int cast truncates. For example, a range of 0 to 1 yields 0 until interpolatedTime
	  // reaches 1.0, then 1.
	  activity.pendingZoom = (int)(fromScale + (toScale - fromScale) * interpolatedTime);
  }
}
