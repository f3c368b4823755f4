/*
 * Dismisses the login progress dialog when a dialog that has this listener is cancelled, for
 * example by the back key or by a cancel() call.
 */
package app.boca;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
		private final LoginActivity activity;
		
		LoginCancelListener(LoginActivity activity){
			this.activity = activity;
		}
		
		//action under cancel
        @Override
        public void onCancel(DialogInterface dialog) {
        	activity.progressDialog.dismiss();

        }
}
