/*
 * Dismisses the crop screen's progress dialog on cancel, and skips the dismiss when the activity's
 * progressDialog field is null.
 */
package app.boca;

import android.content.DialogInterface;

class WoundScanCropCancelListener implements DialogInterface.OnCancelListener {
	private final WoundScanCropActivity activity;

	WoundScanCropCancelListener(WoundScanCropActivity activity) {
		this.activity = activity;
	}

	// action under cancel
	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
	}
}
