/*
 * Logs the reply text of STEP_LOGIN_REPLIED messages on the looper of the thread that created it.
 * Every other message only reaches the base handler.
 */
package app.boca;

import android.os.Handler;
import android.os.Message;

import nds.boca.util.Logger;

class LoginMessageHandler extends Handler {

	@Override
	public void handleMessage (Message msg) {

		switch (msg.what) {

		case R.integer.STEP_LOGIN_REPLIED:
			// msg.obj must be a String here, or the cast throws.
			Logger.info("SUA", "SUA<----- LoginMsgHandler STEP_LOGIN_REPLIED obj = "+(String)msg.obj);
			break;
		}
		super.handleMessage(msg);
	}
}
