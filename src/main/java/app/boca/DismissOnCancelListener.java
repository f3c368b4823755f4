/*
 * When the dialog it is attached to is cancelled, it dismisses activity.progressDialog. The dialog
 * argument is not used.
 */
package app.boca;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final UserProfileActivity activity;
	
	DismissOnCancelListener(UserProfileActivity activity){
		this.activity = activity;
	}
	
	@Override
    public void onCancel(DialogInterface dialog)
    {
      activity.progressDialog.dismiss();
    }
}
