/*
 * Dispatches the login screen's button clicks by view id. Submit hides the keyboard and copies the
 * typed id and password into the activity. If the password passes the format check, submit starts
 * a LoginThread and shows the progress dialog. If it fails, submit shows a format message and
 * returns focus to the password field. The other buttons go back, or open the main, sign-up or
 * forgot-password screens.
 */
package app.boca;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import nds.boca.util.Logger;

/*
 * event handle class object extends implements the View.OnClickListener interface
 */
public class LoginClickListener implements View.OnClickListener {

	private final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btn_ActionBar_BACK:
				Logger.info("LA", "LA<-- btn_ActionBar_BACK = pressed");
				activity.onBackPressed();			
				return;

			case R.id.btn_login_goMain:
				activity.loginButton.setText("Go Practitioner Room...");
				Intent intent_btnMain = new Intent (activity, MainActivity.class);
				activity.startActivity(intent_btnMain);
				// Finishing the login activity means back from the main screen does not return to
				// it.
				activity.finish();
				return;				

			case R.id.btn_login_Submit:
				/*
				 * The way to close the virtual keyboard
				 */
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				activity.idText = activity.idField.getText().toString();
				activity.pwdText = activity.pwdField.getText().toString();
				// The lookaheads require at least one lowercase letter, one uppercase letter and
				// one digit anywhere in the password. For example, "12cD5678" passes, and "abc123"
				// fails because it has no uppercase letter.
				if (activity.pwdText.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$"))
				{
					Logger.info("LA", "LA<-- Pwd format check PASS");
					activity.loginThread = new LoginThread(activity);
					// The flag is set before start(), so it is already true when the thread
					// begins.
					activity.loginRunning = true;
					activity.loginThread.start();
					activity.progressDialog.show();
				}

				else{
					Logger.debug("LA", "LA<--Pwd format check FAIL");
					String str= activity.getResources().getString(R.string.Login_StatusMsg_CheckPwdFormat);
					activity.messageView.setText(str);
					activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
					// Test code for LoginActivity
					if(PwtConfig.getEngineeringMode())
					{
						// In engineering mode the message is replaced, and both fields are filled
						// with test values that pass the format check.
						str= activity.getResources().getString(R.string.Login_StatusMsg_PwdFormatNG);
						activity.messageView.setText(str);
						activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
						activity.idField.setText("test@mail.example");
						activity.pwdField.setText("12cD5678");
					}
					activity.pwdField.requestFocus();
					// Places the cursor after the last character of the password.
					activity.pwdField.setSelection(activity.pwdField.getText().length());
				}
				return;
				

			case R.id.btn_Login_SignUp:
				Intent intent_btnSignUp = new Intent(activity, SignUpActivity.class);
				activity.startActivity(intent_btnSignUp);
				return;	
				
			case R.id.btn_Login_ForgetPwd:
				Intent intent_btnForget = new Intent(activity, ForgetPwdActivity.class);
				activity.startActivity(intent_btnForget);
				return;	
		}
	}
}
