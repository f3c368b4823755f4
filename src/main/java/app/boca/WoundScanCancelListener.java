package app.boca;

import android.content.DialogInterface;

class WoundScanCancelListener implements DialogInterface.OnClickListener {
	final WoundScanActivity woundScanActivity;
	
	WoundScanCancelListener(WoundScanActivity activity) {
		this.woundScanActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
