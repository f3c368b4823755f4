/*
 * Runnable that hides MainActivity's system UI through its systemUiHelper.
 */
package app.boca;

class HideSystemUiRunnable implements Runnable 
{
	final MainActivity activity;
	
	HideSystemUiRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
			activity.systemUiHelper.hide();
	}
}
