/*
 * Builds the forgotten-password screen: a custom action bar with a back button, a subject line, a
 * result image, a prompt, an ID input, and submit and go-main buttons. onCreate configures the
 * action bar, and then setupViews looks up the views, binds ForgetPwdClickListener instances and
 * prepares a cancelable progress dialog. onDestroy interrupts requestThread when threadRunning is
 * set. The Exit menu item returns to MainActivity with ExitBoca set.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ForgetPwdActivity extends Activity {
	String emailAddress;

	TextView subjectText;
	EditText idInput;
	private TextView promptText;
	private ImageView resultImage;
	private Button goMainButton;
	private Button submitButton;

	private ActionBar actionBar;
	private Button backButton;
	Context context;

	//////////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                          //
	//                             Handler Thread Variables                                     //
	//                                                                                          //
	//////////////////////////////////////////////////////////////////////////////////////////////
	boolean threadRunning = false;
	/**
	 * onDestroy interrupts this thread only while threadRunning is true, so a started request must
	 * set both.
	 */
	ForgetPwdThread requestThread = null;
	ForgetPwdHandler handler = null;


	//////////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                          //
	//                           UI Processing Dialog Variables                                 //
	//                                                                                          //
	//////////////////////////////////////////////////////////////////////////////////////////////
	ProgressDialog progressDialog;

	private void setupViews() {

		subjectText = (TextView) findViewById(R.id.tv_ForgetPwd_Subject);
		resultImage = (ImageView) findViewById(R.id.iv_ForgetPwd_Result);

		promptText = (TextView) findViewById(R.id.tv_ForgetPwd_ID_Prompt);

		idInput = (EditText) findViewById(R.id.et_ForgetPwd_ID_Value);
		// Moves the cursor to the end of any text already in the field, so typing continues after
		// it.
		idInput.setSelection(idInput.getText().length());


		submitButton = (Button) findViewById(R.id.btn_ForgetPwd_Submit);
		submitButton.setOnClickListener(new ForgetPwdClickListener(this));

		goMainButton = (Button) findViewById(R.id.btn_ForgetPwd_goMain);
		goMainButton.setOnClickListener(new ForgetPwdClickListener(this));

		progressDialog = new ProgressDialog(this);
		// The Cancel button and a back-key cancel go to two different listeners, each given this
		// activity.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ForgetPwdCancelListener(this));
		progressDialog.setOnCancelListener(new ForgetPwdDismissOnCancelListener(this));

		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);

		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);

		// This needs actionBar, so setupViews must run after onCreate assigns it. The resource
		// subtitle replaces the literal one set earlier in onCreate.
		actionBar.setSubtitle(R.string.ForgetPwd_ActionBar_Subtitle);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_forgetpwd);
		context = this;

		actionBar = getActionBar();

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false);

		// The view is inflated without a parent, so the layout parameters on the root of
		// actionbar_boca are not applied.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_boca, null);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// This lookup follows setCustomView, so the search can reach views of the custom action
		// bar as well as the content layout.
		backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new ForgetPwdClickListener(this));

		actionBar.setTitle(R.string.tab_ForgetPwd_name);
		actionBar.setSubtitle("input email address to get new password");

		actionBar.setBackgroundDrawable (
				new ColorDrawable( getResources().getColor(R.color.ANCS_ActionBar_Background))
		);
		// getIdentifier yields 0 if the framework has no such id, and findViewById may return
		// null, so the title is recolored only when both checks pass.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}

		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_auth_forgetpwd, menu);
		return true;
	}

	@Override
	protected void onDestroy(){
		if (threadRunning == true) {
			threadRunning = false;
			// Only an interrupt is sent, and stopping is left to the thread.
			requestThread.interrupt();
			requestThread = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retE = true;
		switch (item.getItemId()) {

			case android.R.id.home:
				// Up is handled like the back key.
				onBackPressed();
				break;

			case R.id.action_ForgetPwd_Exit:
				Intent newIntent2 = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP clears the activities above an existing MainActivity in the task
				// before it receives ExitBoca, and this activity then finishes.
				newIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent2.putExtra("ExitBoca", true);
				startActivity(newIntent2);

				finish();
				break;

			default:
				retE = super.onOptionsItemSelected(item);
				break;
		}

		return retE;
	}


	@Override
	protected void onStop() {
		super.onStop();
	}  // End of onStop()



}
