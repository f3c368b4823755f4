package app.boca;

import android.content.DialogInterface;

/**
 * Any button that uses this listener cancels the dialog, which also fires the dialog's
 * OnCancelListener.
 */
class DialogCancelListener2 implements DialogInterface.OnClickListener {

	final SignUpActivity activity;

	DialogCancelListener2(final SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
