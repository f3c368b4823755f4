package app.boca;

import android.content.DialogInterface;

class ForgetPwdCancelListener2 implements DialogInterface.OnCancelListener {
		private final ForgetPwdActivity activity;
			
		ForgetPwdCancelListener2(ForgetPwdActivity activity){
			this.activity = activity;
		}
		
		//action under cancel
        @Override
        public void onCancel(DialogInterface dialog) {
        	activity.progressDialog.dismiss();
        }
}
