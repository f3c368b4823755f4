package nds.boca.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Drives the system UI through setSystemUiVisibility. For example, level 2 hides with LOW_PROFILE,
 * both fullscreen flags and both navigation flags. hideTestMask lists the flags whose presence in
 * a reported visibility means the UI is hidden.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombSystemUiHelper extends LegacySystemUiHelper
{
	int	visibleFlags	= View.SYSTEM_UI_FLAG_VISIBLE;
	private int	hiddenFlags		= View.SYSTEM_UI_FLAG_LOW_PROFILE;
	int	hideTestMask	= View.SYSTEM_UI_FLAG_LOW_PROFILE;

	boolean shown = true;
	private View.OnSystemUiVisibilityChangeListener visibilityListener
			= new HoneycombVisibilityListener(this);

	protected HoneycombSystemUiHelper(Activity activity, View decorView, int level)
	{
		super(activity, decorView, level);
		/*
		 * Fullscreen level: lay the content out under the status bar and
		 * hide the status bar along with the rest when hiding.
		 */
		if ((level & 2) != 0)
		{
			visibleFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hiddenFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		/*
		 * Levels 2 and 4 also lay the content out under the navigation bar
		 * and hide the navigation bar when hiding.
		 */
		if ((level & 6) != 0)
		{
			visibleFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hiddenFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			hideTestMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	@Override
	public void setup()
	{
		// setup must run before hide and show for the listener to be notified, because these two
		// methods never call it directly. Notification arrives only through this callback.
		decorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}

	@Override
	public void hide()
	{
		decorView.setSystemUiVisibility(hiddenFlags);
	}

	@Override
	public void show()
	{
		decorView.setSystemUiVisibility(visibleFlags);
	}
}
