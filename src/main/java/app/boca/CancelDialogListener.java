/*
 * Dialog button handler that cancels rather than dismisses the dialog, so any OnCancelListener on
 * it, such as DismissOnCancelListener, still runs.
 */
package app.boca;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	
	CancelDialogListener(UserProfileActivity activity){
		this.activity = activity;
	}
	
	@Override
	  public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();   
	  }	
}
