package nds.boca.util;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Reads the owner's package-visible fields, so it must stay in the owner's package.
 */
class HoneycombVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	final HoneycombSystemUiHelper owner;

	HoneycombVisibilityListener(HoneycombSystemUiHelper owner)
	{
		this.owner = owner;
	}

	/**
	 * Responds to changes in visibility of the system ui by restoring the intended
	 * flags and showing/hiding the components that must be hidden when the
	 * app goes fullscreen.
	 */
	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		// Any single bit of hideTestMask counts as hidden. LOW_PROFILE alone is enough, even when
		// navigation hiding was requested.
		if ((owner.hideTestMask & visibility) != 0)
		{
			// System ui was hidden
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				// Before Jelly Bean the action bar and the fullscreen window flag are switched by
				// hand. getActionBar() must not return null here.
				owner.activity.getActionBar().hide();
				owner.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			owner.listener.onVisibilityChanged(false);
			owner.shown = false;
		}
		else
		{
			// Restore the visible flags
			owner.decorView.setSystemUiVisibility(owner.visibleFlags);
			// Make sure the controls are visible as well
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				owner.activity.getActionBar().show();
				owner.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			owner.listener.onVisibilityChanged(true);
			owner.shown = true;
		}
	}
}
