/*
 * Handles clicks on the change-password screen, keeping all of its state in the shared
 * ChangePwdActivity. Submit copies the three password fields into the activity and checks their
 * format and agreement. If both checks pass, it starts a ChangePwdThread and shows the progress
 * dialog. Back is handed to the activity, and the main-screen button stops any running request
 * thread before opening MainActivity. The go-main branch relies on threadRunning and requestThread
 * being set together.
 */
package app.boca;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import nds.boca.util.Logger;

public class ChangePwdClickListener implements View.OnClickListener {
	final ChangePwdActivity activity;
	
	public ChangePwdClickListener (ChangePwdActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onClick(View v) {
		int itemId = v.getId();
		switch (itemId)
		{
		case R.id.btn_ChangePwd_Submit:
		    // The keyboard is hidden first so the status text and progress dialog are not covered
		    // by it.
		    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		    activity.originalPassword = activity.origPwdInput.getText().toString();
		    activity.newPassword = activity.pwdInput.getText().toString();
		    activity.confirmedPassword = activity.pwdConfirmInput.getText().toString();
		    Logger.debug("CPA", "CPA<--new Pwd=(***)");

		    // Each value needs at least one lowercase letter, one uppercase letter and one digit,
		    // in any order: "abC1" passes, "abc1" fails for lack of an uppercase letter, and an
		    // empty field fails because ".+" needs one character.
		    if (activity.originalPassword.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$") &&
				    activity.newPassword.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$") &&
				    activity.confirmedPassword.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$")) {
			    Logger.debug("CPA", "CPA<----Pwd format check PASS");
			    if (!activity.newPassword.equals(activity.confirmedPassword)) {
				    // the confirmation must repeat the new password
				    activity.subjectText.setText(R.string.SignUp_Msg_CheckPwdConfirmation);
				    activity.pwdConfirmInput.requestFocus();
				    // This break leaves the switch, so no thread is started and no progress dialog
				    // is shown.
				    break;
			    }

			    activity.requestThread = new ChangePwdThread(activity);
			    // The flag is set before start so the go-main branch can see a request in flight
			    // and interrupt it.
			    activity.threadRunning = true;
				activity.requestThread.start();

			    activity.progressDialog.show();
		    } else {
		    	Logger.debug("CPA", "CPA<--Pwd format is NOT qualified");

			    activity.subjectText.setText(R.string.ChangePwd_Pwd_Notice_String);
			    // In engineering mode all three fields are refilled with one fixed value that
			    // satisfies the format rule, so the next submit passes the check.
			    if (PwtConfig.getEngineeringMode()) {
				    activity.origPwdInput.setText("12cD5678");
				    activity.pwdInput.setText("12cD5678");
				    activity.pwdConfirmInput.setText("12cD5678");
			    }
			    activity.origPwdInput.requestFocus();
			    // Puts the cursor after the existing text so the user can edit it at once.
			    activity.origPwdInput.setSelection(activity.origPwdInput.getText().length());
		    }
			break;
		case R.id.btn_ActionBar_BACK:
			Logger.info("CPA", "CPA<--- btn_ActionBar_BACK = pressed");
			activity.onBackPressed();
			break;
		case R.id.btn_ChangePwd_goMain:
		    Toast.makeText(activity.getApplicationContext(), "Forget Password Is Under Construction!", Toast.LENGTH_LONG).show();
			// The thread is interrupted and dropped only while the flag says a request is running,
			// which avoids touching a requestThread that was never created.
			if (activity.threadRunning) {
				activity.threadRunning = false;
				activity.requestThread.interrupt();
				activity.requestThread = null;
			}
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			break;
		}
	}
}
