/*
 * Applies the forgot-password thread's results on the thread of the Looper it is built with.
 * ForgetPwdThread passes the main looper, so the activity's dialog and views can be changed here.
 * Message codes are resource integers: a progress message carries a percent string, a result
 * carries the reply string, and a no-response message carries its text in a Bundle.
 */
package app.boca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

	class ForgetPwdHandler extends Handler{
		private final ForgetPwdActivity activity;
		
		public ForgetPwdHandler(ForgetPwdActivity activity,Looper looper){
		        super(looper);
				this.activity = activity;
		}
		
		/**
		 * 执行UI线程接收到的消息<br>
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
					case R.integer.STEP_UPDATE_PROGRESS: 
							// The thread sends the percent as a string, so "25" becomes 25 here.
							int value = Integer.valueOf((String) msg.obj);
							activity.progressDialog.setProgress(value);
							return;
				
					case R.integer.STEP_RETURN_RESULT:
							activity.progressDialog.dismiss();
							String statusMsg = (String) msg.obj;
							// The reply is compared without regard to case against the FAIL and
							// SUCCEED resource strings; any other reply text is shown as it is.
							if(statusMsg.equalsIgnoreCase(activity.getResources().getString(R.string.FORGETPWD_REPLY_FAIL)))
							{
								activity.subjectText.setText(R.string.ForgetPwd_StatusMsg_EmailNotExist);
								activity.idInput.requestFocus();
					            // Test code for Forget Password
								if(PwtConfig.getEngineeringMode())
								{
									activity.subjectText.setText(R.string.ForgetPwd_StatusMsg_LoginFailGoEngrMode);
									activity.idInput.setText("engineer@mail.example");
									// Places the cursor after the last character of the filled-in
									// address.
									activity.idInput.setSelection(activity.idInput.getText().length());
								}
							} 
							else if(statusMsg.equalsIgnoreCase(activity.getResources().getString(R.string.FORGETPWD_REPLY_SUCCEED))){
								activity.subjectText.setText(R.string.ForgetPwd_StatusMsg_CheckNewPwdEmail);
								Toast.makeText(activity.context, R.string.ForgetPwd_StatusMsg_CheckNewPwdEmail, Toast.LENGTH_LONG).show();
								// the login screen opens two seconds later, so the text above is drawn first
								final Intent intent = new Intent (activity, LoginActivity.class);
								// The Runnable runs on this handler's looper after 2000 ms.
								postDelayed(new Runnable() {
									public void run() {
										activity.startActivity(intent);
									}
								}, 2000);
							}
							else
							{
								activity.subjectText.setText((String) msg.obj);
							}
							return;
						
					case R.integer.STEP_SERVER_NO_REPONSE:
							activity.progressDialog.dismiss();
							Bundle data = msg.getData();
							// The key is the BOCA_WEB_REPLY_NORESPONSE resource string, the same
							// key the thread stores the timeout text under.
							String reply_noResponse = data.getString(activity.getResources().getString(R.string.BOCA_WEB_REPLY_NORESPONSE));
							Log.d("FPA", "FPA<--reply_noResponse=" + reply_noResponse);
							activity.subjectText.setText(reply_noResponse);	
							return;
							
					default : 
								Log.e("FPA", "UNKNOWN Message");
		        }
		}
	}
