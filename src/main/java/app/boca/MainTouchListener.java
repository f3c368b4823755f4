/*
 * Touch listener for MainActivity that ignores every event. It returns false, so the event goes on
 * to the view's own touch handling.
 */
package app.boca;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener 
{
	final MainActivity activity;

	MainTouchListener(MainActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, final MotionEvent motionEvent) 
	{	
		// the touch is not consumed
		return false;
	}

	
}//end of MainTouchListener
