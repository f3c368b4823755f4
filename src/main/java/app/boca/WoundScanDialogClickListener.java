/*
 * A click handler for a dialog that cancels it on any button, ignoring which, and holds the
 * WoundScanActivity it was given.
 */
package app.boca;

import android.content.DialogInterface;

class WoundScanDialogClickListener implements DialogInterface.OnClickListener {
	final WoundScanActivity woundScanActivity;
	
	WoundScanDialogClickListener(WoundScanActivity activity) {
		this.woundScanActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
