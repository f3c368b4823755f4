/*
 * Drives the system UI through window flags alone. setup lets the layout extend over the whole
 * screen when the level's 1 bit is clear, and hide and show switch FLAG_FULLSCREEN only when its 2
 * bit is set. Both record the new state in visible.
 */
package nds.boca.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacySystemUiHelper extends SystemUiHelper
{
	private boolean visible = true;

	protected LegacySystemUiHelper(Activity activity, View decorView, int level)
	{
		super(activity, decorView, level);
	}

	@Override
	public void setup()
	{
		if((flags&1) == 0) //let the layout extend over the whole screen
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void hide()
	{
		if((flags&2) != 0) //go fullscreen, hiding the status bar
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The listener is told on every call, even when the level has no 2 bit and nothing on
		// screen changed.
		listener.onVisibilityChanged(false);
		visible = false;
	}

	@Override
	public void show()
	{
		if((flags&2) != 0) //leave fullscreen, showing the status bar
		{
			activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(true);
		visible = true;
	}
}
