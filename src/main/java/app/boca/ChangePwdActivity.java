/*
 * Builds the change-password screen: a custom action bar with a back button, a subject line and an
 * account field filled from MainActivity.appDataManager, three password inputs, and submit and
 * go-main buttons. onCreate sets up the action bar and then calls setupViews, which looks up the
 * views and prepares a cancelable progress dialog. Clicks and dialog cancels go to listener
 * objects that are given this activity. onDestroy interrupts requestThread while threadRunning is
 * still set.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ChangePwdActivity extends Activity {
	String originalPassword;
	String newPassword;
	String confirmedPassword;

	TextView subjectText;
	TextView idText;
	EditText origPwdInput;
	EditText pwdInput;
	EditText pwdConfirmInput;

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
	 * onDestroy interrupts this thread only while threadRunning is true, so the two have to be set
	 * together when a request starts.
	 */
	ChangePwdThread requestThread = null;
	ChangePwdHandler handler = null;



	//////////////////////////////////////////////////////////////////////////////////////////////
	//                                                                                          //
	//                           UI Processing Dialog Variables                                 //
	//                                                                                          //
	//////////////////////////////////////////////////////////////////////////////////////////////
	ProgressDialog progressDialog;

	private void setupViews() {

		subjectText = (TextView) findViewById(R.id.tv_ChangePwd_Subject);
		subjectText.setText(R.string.ChangePwd_Msg_Welcome);
		// This second call replaces the welcome string set just before, so the subject shows the
		// account name.
		subjectText.setText(MainActivity.appDataManager.getAccount());

		idText = (TextView) findViewById(R.id.tv_ChangePwd_IdValue);
		idText.setText(MainActivity.appDataManager.getAccount());

		origPwdInput = (EditText) findViewById(R.id.et_ChangePwd_origPwdValue);
		pwdInput = (EditText) findViewById(R.id.et_ChangePwd_PwdValue);
		pwdConfirmInput = (EditText) findViewById(R.id.et_ChangePwd_PwdCfrmValue);

		submitButton = (Button) findViewById(R.id.btn_ChangePwd_Submit);
		// Each button gets its own ChangePwdClickListener bound to this activity; the action bar
		// back button uses the same listener type.
		submitButton.setOnClickListener(new ChangePwdClickListener(this));

		goMainButton = (Button) findViewById(R.id.btn_ChangePwd_goMain);
		goMainButton.setOnClickListener(new ChangePwdClickListener(this));


		progressDialog = new ProgressDialog(this);
		// The Cancel button and a back-key cancel, which setCancelable(true) below allows, go to
		// two separate listeners, both bound to this activity.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",  new ChangePwdCancelListener(this));
		progressDialog.setOnCancelListener( new ChangePwdDismissOnCancelListener(this));

		progressDialog.setTitle(R.string.Dialog_Connect_Boca);
		progressDialog.setMessage(getResources().getString(R.string.StatusMsg_Network_LoggingServer));
		progressDialog.setIcon(R.drawable.ic_backup_white_48dp);

		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_changepwd);
		context = this;


		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
		actionBar.setHomeButtonEnabled(false);

		ViewGroup v = (ViewGroup) findViewById(R.id.fl_ChangePwd_Container);
		// Passing the container as parent with attachToRoot false lets the inflater apply the
		// root's layout parameters without adding the view to the container.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_boca, v, false);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// This lookup comes after setCustomView, so the search can reach views of the custom
		// action bar as well as the content layout.
		backButton = (Button)findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new ChangePwdClickListener(this));

		actionBar.setTitle(R.string.tab_ChangePwd_name);
		actionBar.setSubtitle(R.string.ChangePwd_actionBar_Subtitle);

		actionBar.setBackgroundDrawable (
				new ColorDrawable( getResources().getColor(R.color.ANCS_ActionBar_Background))
		);
		// The framework's action bar title id is looked up by name. getIdentifier yields 0 when no
		// such id exists, and findViewById may still return null, so both cases are guarded.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (actionBarTitleId > 0) {
			TextView title = (TextView) findViewById(actionBarTitleId);
			if (title != null) {
				title.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
			}
		}

		// setupViews runs last, after setContentView, because all its lookups depend on the
		// inflated layout.
		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_auth_changepwd, menu);
		return true;
	}

	@Override
	protected void onDestroy(){
		if (threadRunning == true) {
			threadRunning = false;
			// Only an interrupt is sent, and the thread has to notice it to stop. The reference is
			// dropped right away.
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

			case R.id.action_ChangePwd_Exit:
				// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity in
				// the task. The intent carries the boolean extra ExitBoca, and this activity then
				// finishes.
				Intent newIntent2 = new Intent(getApplicationContext(), MainActivity.class);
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
