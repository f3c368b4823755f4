/*
 * Dialog button handler for the change-password screen that cancels the clicked dialog, so any
 * cancel listener runs before it closes.
 */
package app.boca;

import android.content.DialogInterface;

class ChangePwdCancelListener implements DialogInterface.OnClickListener {

	final ChangePwdActivity activity;

	ChangePwdCancelListener(ChangePwdActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
