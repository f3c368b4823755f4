/*
 * Shows or hides a view when a VisibilityListener change arrives. On API 13 and later it slides
 * the view down by its own height, or back to zero, with the platform's short animation time; on
 * older devices it just toggles between VISIBLE and GONE.
 */
package app.boca;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import nds.boca.util.VisibilityListener;

/*  
 *  Slides the view in or out when the visibility changes.
 */
class MainScrollAnimator implements VisibilityListener {
	
	final MainActivity activity;
	private final View view;

	int cachedHeight;
	int cachedDuration;

	MainScrollAnimator (MainActivity _activity, View _view) {
		activity = _activity;
		view = _view;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onVisibilityChanged(boolean visible) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Height and duration are read once and cached; zero means not yet read, so a view
			// still measured at height 0 is read again on the next change.
			if (cachedHeight == 0) {
				cachedHeight = view.getHeight();
			}
			if (cachedDuration == 0) {
				cachedDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
			}
			// A translation of cachedHeight moves the view fully below its own bottom edge, so a
			// 120 px bar slides down 120 px; 0 brings it back.
			view.animate().translationY(visible ? 0 : cachedHeight).setDuration(cachedDuration);
		} else {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
