/*
 * Base for the system UI helpers: it keeps the activity, decor view and level bits that subclasses
 * read, and create picks the subclass by platform version. Callers get an instance from create,
 * then call setup, hide and show.
 */
package nds.boca.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class SystemUiHelper
{
	private static VisibilityListener defaultListener = new NoOpVisibilityListener();
	protected Activity	activity;
	protected View		decorView;
	protected int		flags;
	protected VisibilityListener listener = defaultListener;

	protected SystemUiHelper(Activity activity, View decorView, int level)
	{
		this.activity = activity;
		this.decorView = decorView;
		this.flags = level;
	}

	public abstract void setup();

	public abstract void hide();

	public abstract void show();

	public void setVisibilityListener(VisibilityListener listener)
	{
		// A null argument restores the shared no-op listener, so subclasses can call listener
		// without a null check.
		this.listener = listener == null ? defaultListener : listener;
	}

	public static SystemUiHelper create(Activity activity, View decorView, int level)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			return new HoneycombSystemUiHelper(activity, decorView, level);
		}
		else
		{
			return new LegacySystemUiHelper(activity, decorView, level);
		}
	}
}
