/*
 * A click handler that ignores which button was pressed and only cancels the dialog it is attached
 * to, while keeping the SignUpActivity it was built with in a field.
 */
package app.boca;

import android.content.DialogInterface;

/**
 * Any button that uses this listener cancels the dialog, which also fires the dialog's
 * OnCancelListener.
 */
class SignUpDialogCancelListener implements DialogInterface.OnClickListener {

	final SignUpActivity activity;

	SignUpDialogCancelListener(final SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
