/*
 * Dialog button listener that cancels the dialog it was clicked on, whichever button was pressed.
 */
package app.boca;

import android.content.DialogInterface;

class ForgetPwdCancelListener implements DialogInterface.OnClickListener {
	final ForgetPwdActivity forgetPwdActivity;
	
	ForgetPwdCancelListener(ForgetPwdActivity activity) {
		this.forgetPwdActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
