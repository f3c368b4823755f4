/*
 * Closes ForgetPwdActivity's progress dialog whenever the dialog this listener is registered on is
 * cancelled.
 */
package app.boca;

import android.content.DialogInterface;

class ForgetPwdDismissOnCancelListener implements DialogInterface.OnCancelListener {
		private final ForgetPwdActivity activity;
			
		ForgetPwdDismissOnCancelListener(ForgetPwdActivity activity){
			this.activity = activity;
		}
		
		//action under cancel
        @Override
        public void onCancel(DialogInterface dialog) {
        	activity.progressDialog.dismiss();
        }
}
