/*
 * Handler for MainActivity that handles no message codes of its own. Every message falls to the
 * default case and is passed to Handler.handleMessage.
 */
package app.boca;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler 
{
	final MainActivity activity;
		
	MainHandler(MainActivity activity) 
    {
		this.activity = activity;
	}

	public void handleMessage(Message msg) 
	{	          
		switch (msg.what) 
		{
		
			default:
			{
				super.handleMessage(msg);
			}		
			
		}//end of switch
	}//end of handleMessage
	
}//end of class MainHandler
