/*
 * Cancels the dialog whatever button index is passed, which also fires any OnCancelListener set on
 * that dialog.
 */
package app.boca;

import android.content.DialogInterface;

class WoundScanCropDialogClickListener implements DialogInterface.OnClickListener {
	private final WoundScanCropActivity activity;

	WoundScanCropDialogClickListener(WoundScanCropActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
