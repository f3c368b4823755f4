/*
 * Routes clicks on the forgot-password screen by view id. Back hands off to the activity. Submit
 * hides the keyboard, copies the typed address into the activity, starts a ForgetPwdThread and
 * shows the progress dialog. The forget-password button shows a notice and opens
 * ForgetPwdActivity. A click from any other id matches no case and does nothing.
 */
package app.boca;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import nds.boca.util.Logger;

/*
 * event handle class object extends implements the View.OnClickListener interface
 */
public class ForgetPwdClickListener implements View.OnClickListener {

	private final ForgetPwdActivity activity;

    public ForgetPwdClickListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btn_ActionBar_BACK:
				Logger.info("FPA", "FPA<--- btn_ActionBar_BACK = pressed");
				activity.onBackPressed();			
				return;
				
				
			case R.id.btn_ForgetPwd_Submit:
				/*
				 * The way to close the virtual keyboard
				 */
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The address is stored on the activity before the thread starts, so it holds the
				// text of this request.
				activity.emailAddress = activity.idInput.getText().toString();
				Log.d("FPA", "FPA<----id=("+ activity.emailAddress + ")");
				activity.requestThread = new ForgetPwdThread(activity);
		        // The flag must be true before start(), because the thread's while loop checks it
		        // on entry and would skip the request if it were still false.
		        activity.threadRunning = true;
		        activity.requestThread.start();   
		        activity.progressDialog.show();
				return;
				
				
			case R.id.btn_Login_ForgetPwd:
				Toast.makeText(activity.getApplicationContext(), "Forget Password Is Under Construction!", Toast.LENGTH_LONG).show();
				Intent intent_btnForget = new Intent(activity, ForgetPwdActivity.class);
				activity.startActivity(intent_btnForget);
				return;	
		}
	}
}
