/*
 * Cancels the dialog whichever button is pressed. Unlike dismiss(), cancel() also fires any
 * OnCancelListener set on the dialog.
 */
package app.boca;

import android.content.DialogInterface;

class LoginDialogClickListener implements DialogInterface.OnClickListener {
	private final LoginActivity activity;
	
	LoginDialogClickListener(LoginActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
