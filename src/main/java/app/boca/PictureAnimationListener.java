/*
 * Animation listener that shows the static TakePictureActivity.crosshair only when an animation
 * run ends. The start and repeat callbacks do nothing.
 */
package app.boca;

import android.view.animation.Animation;

class PictureAnimationListener implements Animation.AnimationListener {
	final TakePictureActivity activity;

	PictureAnimationListener(TakePictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
        TakePictureActivity.crosshair.showCrosshair();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}
