/*
 * Cancel listener that dismisses the wound-scan activity's progress dialog when a dialog is
 * cancelled, if such a dialog exists.
 */
package app.boca;

import android.content.DialogInterface;

class WoundScanCancelListener implements DialogInterface.OnCancelListener {
	private final WoundScanActivity activity;
		
	WoundScanCancelListener(WoundScanActivity activity){
		this.activity = activity;
	}
	
	//action under cancel
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.progressDialog != null)
        	activity.progressDialog.dismiss();
    }
}
