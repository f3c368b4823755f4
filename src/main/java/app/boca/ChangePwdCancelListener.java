package app.boca;

import android.content.DialogInterface;

class ChangePwdCancelListener implements DialogInterface.OnClickListener {

	final ChangePwdActivity activity;

	ChangePwdCancelListener(ChangePwdActivity _activity) {

		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel(), not dismiss(), so any cancel listener on the dialog also runs.
		dialog.cancel();
	}

}
