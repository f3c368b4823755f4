/*
 * Handles cancel of the sign-up progress dialog by dismissing it; a running sign-up thread is not
 * stopped.
 */
package app.boca;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final SignUpActivity activity;

	ProgressCancelListener(final SignUpActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.progressDialog.dismiss();
	}
}
