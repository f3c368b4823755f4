/*
 * Applies the login thread's results on the handler's looper. It updates the progress dialog and
 * shows a message for failure, for success, or for any other reply, and a network message when the
 * server gives no response. On success it stores the typed account in MainActivity.appDataManager,
 * saves and updates the user, starts an ImageDownloadThread and opens UserRoomActivity after a
 * delay.
 */
package app.boca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nds.boca.util.Logger;

	class LoginHandler extends Handler{
		private final LoginActivity activity;
			
		/**
		 * Without a Looper argument, the Handler binds to the looper of the calling thread, so
		 * this form must be built on a thread that has one, such as the UI thread.
		 */
		public LoginHandler(LoginActivity activity){
			this.activity = activity;
		}
		
		/**
		 * Passing the main looper lets a worker thread build the handler and still have its
		 * messages handled on the UI thread.
		 */
		public LoginHandler(LoginActivity activity, Looper looper){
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
							int value = Integer.valueOf((String) msg.obj);
							activity.progressDialog.setProgress(value);
							return;
				
					case R.integer.STEP_RETURN_RESULT:
							activity.progressDialog.dismiss();
							String LOGIN_REPLY_FAIL = activity.getResources().getString(R.string.LOGIN_REPLY_FAIL);
							String LOGIN_REPLY_SUCCEED = activity.getResources().getString(R.string.LOGIN_REPLY_SUCCEED);
							String statusMsg = (String) msg.obj;
							// Replies are matched without regard to case against the
							// LOGIN_REPLY_FAIL and LOGIN_REPLY_SUCCEED strings; any other text is
							// shown as it is, in the error colour.
							if(statusMsg.equalsIgnoreCase(LOGIN_REPLY_FAIL))
							{
								String str= activity.getResources().getString(R.string.Login_StatusMsg_LoginFailCheckIdAndPwd);
								activity.messageView.setText(str);
								activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
								Logger.debug("LA", "LA<--" +str);
					            // Test code for LoginActivity
								if(PwtConfig.getEngineeringMode())
								{
					            	// In engineering mode the failure text is replaced, and the
					            	// fields are refilled with test credentials for another
					            	// attempt.
					            	str= activity.getResources().getString(R.string.Login_StatusMsg_LoginWithEngineeringMode);
					            	activity.messageView.setText(str);
									activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
									activity.idField.setText("doctor01@mail.example");
									activity.pwdField.setText("PASSWORD_PLACEHOLDER");
       							}
							} 
							else if(statusMsg.equalsIgnoreCase(LOGIN_REPLY_SUCCEED)){
								String str= activity.getResources().getString(R.string.Login_StatusMsg_LoginOKGoToUserProfile);
								activity.messageView.setText(str);
								activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Welcome_String));
								// *****************************************************  Data transmit ***********************************************************
								MainActivity.appDataManager.setAccount(activity.idField.getText().toString());
								MainActivity.appDataManager.setPassword(activity.pwdField.getText().toString());
								MainActivity.appDataManager.addUser(activity.context);
								MainActivity.appDataManager.setActive("true");
								MainActivity.appDataManager.updateUsers(activity.context);
								activity.imageDownloadThread = new ImageDownloadThread(activity);
								// The flag is set before start(), so it is already true when the
								// download thread begins.
								activity.imageDownloadRunning = true;
								activity.imageDownloadThread.start();
								// *****************************************************  Go To UserRoom ***********************************************************
								// the room opens two seconds later, so the text above is drawn first
								final Intent intent = new Intent(activity, UserRoomActivity.class);
								postDelayed(new Runnable() {
									public void run() {
										activity.startActivity(intent);
									}
								}, 2000);
							}
							else
							{
								activity.messageView.setText((String) msg.obj);
								activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
							}
							return;
						
					case R.integer.STEP_SERVER_NO_REPONSE:
							activity.progressDialog.dismiss();
							Bundle data = msg.getData();
							// The key is the LOGIN_REPLY_NORESPONSE resource string, so the sender
							// must store the text under that same key.
							String reply_noResponse = data.getString(activity.getResources().getString(R.string.LOGIN_REPLY_NORESPONSE));
				        	Logger.debug("LA", "LA<--reply_noResponse = " + reply_noResponse);
				        	activity.messageView.setText(reply_noResponse);
				            activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));	
							return;
							
					default : 
								Logger.error("LA", "UNKNOWN Message");
		        }
		}
	}
