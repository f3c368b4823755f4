package app.boca;

class ClearCrosshairRunnable implements Runnable 
{
	final MainActivity activity;
	
	ClearCrosshairRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
			activity.systemUiHelper.hide();
	}
}
